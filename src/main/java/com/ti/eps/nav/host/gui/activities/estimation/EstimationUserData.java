/*
 * Holds one participant's answer to an estimation activity in one of four shapes: a sliced grid of
 * cells, sliced wedges, a shaded height, or shaded wedges. Each public constructor passes its
 * selection to the matching private setData overload. That overload checks that the
 * EstimationType's fill and coordinate types fit the shape, stores the type and the selection, and
 * then caches the shaded fraction that the type computes from this object. update copies another
 * instance's type and selection through the same overloads, and getShadedArea returns the cached
 * fraction.
 */
package com.ti.eps.nav.host.gui.activities.estimation;

import com.ti.education.nspirejdk.activity.model.IParticipant;
import com.ti.eps.calc.math.MathNumber;
import com.ti.eps.nav.host.gui.activities.UserData;

import java.util.BitSet;

public class EstimationUserData extends UserData {

	private SlicedRowColumnSelectionInfo slicedRowColumnSelectionInfo;
	private SlicedWedgesSelectionInfo slicedWedgesSelectionInfo;
	private ShadedHeightSelectionInfo shadedHeightSelectionInfo;
	private ShadedWedgesSelectionInfo shadedWedgesSelectionInfo;
	private EstimationType type;
	
	public EstimationUserData(IParticipant creator, EstimationType type, SlicedRowColumnSelectionInfo selection) {
		super(creator);
		setData(type, selection);
	}
	
	/**
	 * Cached result of type.getShadedArea(this), recomputed at the end of each setData call and
	 * returned as is by getShadedArea, so it reflects the selection only as of that call.
	 */
	private MathNumber fractionShaded;
	
	/**
	 * Accepts only SLICE with CARTESIAN. Both checks run before any field is written, so a
	 * rejected pair leaves the object unchanged. A null type fails with a NullPointerException at
	 * the first check.
	 */
	private void setData(EstimationType type, SlicedRowColumnSelectionInfo selection) {
		if(!type.getFillType().equals(EstimationType.FillType.SLICE))
			throw new IllegalArgumentException("EstimationType must be SLICED to call this constructor");
		if (!type.getCoordinateType().equals(EstimationType.CoordinateType.CARTESIAN))
			throw new IllegalArgumentException("EstimationType must be CARTESIAN to call this constructor");
		setType(type);
		setSlicedRowColumnSelectionInfo(selection);
		// Computed last so the object handed to getShadedArea already holds the new type and
		// selection.
		fractionShaded = type.getShadedArea(this);
	}
	
	public EstimationUserData(IParticipant creator, EstimationType type, SlicedWedgesSelectionInfo selection) {
		super(creator);
		setData(type, selection);
	}
	
	/**
	 * Accepts only SLICE with POLAR, checked before any field changes.
	 */
	private void setData(EstimationType type, SlicedWedgesSelectionInfo selection) {
		if(!type.getFillType().equals(EstimationType.FillType.SLICE))
			throw new IllegalArgumentException("EstimationType must be SLICED to call this constructor");
		if (!type.getCoordinateType().equals(EstimationType.CoordinateType.POLAR))
			throw new IllegalArgumentException("EstimationType must be POLAR to call this constructor");
		setType(type);
		setSlicedWedgesSelectionInfo(selection);
		fractionShaded = type.getShadedArea(this);
	}
	
	public EstimationUserData(IParticipant creator, EstimationType type, ShadedHeightSelectionInfo selection) {
		super(creator);
		setData(type, selection);
	}
	
	/**
	 * Accepts only SHADE with CARTESIAN, checked before any field changes.
	 */
	private void setData(EstimationType type, ShadedHeightSelectionInfo selection) {
		if(!type.getFillType().equals(EstimationType.FillType.SHADE))
			throw new IllegalArgumentException("EstimationType must be SHADED to call this constructor");
		if (!type.getCoordinateType().equals(EstimationType.CoordinateType.CARTESIAN))
			throw new IllegalArgumentException("EstimationType must be CARTESIAN to call this constructor");
		setType(type);
		setShadedHeightSelectionInfo(selection);
		fractionShaded = type.getShadedArea(this);
	}
	
	public EstimationUserData(IParticipant creator, EstimationType type, ShadedWedgesSelectionInfo selection) {
		super(creator);
		setData(type, selection);
	}
	
	/**
	 * Accepts only SHADE with POLAR, checked before any field changes.
	 */
	private void setData(EstimationType type, ShadedWedgesSelectionInfo selection) {
		if(!type.getFillType().equals(EstimationType.FillType.SHADE))
			throw new IllegalArgumentException("EstimationType must be SHADED to call this constructor");
		if (!type.getCoordinateType().equals(EstimationType.CoordinateType.POLAR))
			throw new IllegalArgumentException("EstimationType must be POLAR to call this constructor");
		setType(type);
		setShadedWedgesSelectionInfo(selection);
		fractionShaded = type.getShadedArea(this);
	}

	/**
	 * Takes eud's type and its first non-null selection, tested in the order shaded height, shaded
	 * wedges, sliced grid, sliced wedges, copies them into this object and returns this.
	 * dataUpdated on the base class runs before the copy, even when the copy then throws. An eud
	 * with no selection set ends in a RuntimeException.
	 */
	public EstimationUserData update(EstimationUserData eud) {
		super.dataUpdated();
		if (eud.shadedHeightSelectionInfo != null) {
			this.setData(eud.type, eud.shadedHeightSelectionInfo);
		}
		else if (eud.shadedWedgesSelectionInfo != null) {
			this.setData(eud.type, eud.shadedWedgesSelectionInfo);
		}
		else if (eud.slicedRowColumnSelectionInfo != null) {
			this.setData(eud.type, eud.slicedRowColumnSelectionInfo);
		}
		else if (eud.slicedWedgesSelectionInfo != null) {
			this.setData(eud.type, eud.slicedWedgesSelectionInfo);
		}
		else {
			throw new RuntimeException("Unsupported type");
		}
		return this;
	}

	/**
	 * Row count and number of rows shaded, stored as given with no range check.
	 */
	public static class ShadedHeightSelectionInfo {
		private int numRows;
		private int selectedRows;
		public ShadedHeightSelectionInfo(int numRows, int selectedRows) {
			this.numRows = numRows;
			this.selectedRows = selectedRows;
		}
		int getNumRows() {
			return numRows;
		}
		int getSelectedRows() {
			return selectedRows;
		}
	}

	/**
	 * Wedge count and number of wedges shaded, stored as given with no range check.
	 */
	public static class ShadedWedgesSelectionInfo {
		private int numWedges;
		private int selectedWedges;
		public ShadedWedgesSelectionInfo(int numWedges, int selectedWedges) {
			this.numWedges = numWedges;
			this.selectedWedges = selectedWedges;
		}
		int getNumWedges() {
			return numWedges;
		}
		int getSelectedWedges() {
			return selectedWedges;
		}
	}

	/**
	 * Grid of numRows by numCols cells whose selected cells are bits of a BitSet. The BitSet
	 * passed in is kept itself, so later changes by the caller show through getSelectedCells and
	 * the count.
	 */
	public static class SlicedRowColumnSelectionInfo {
		private int numRows;
		private int numCols;
		private BitSet selectedCells;
		public SlicedRowColumnSelectionInfo(int numRows, int numCols, BitSet selectedCells) {
			this.numRows = numRows;
			this.numCols = numCols;
			this.selectedCells = selectedCells;
		}
		/**
		 * Cells are numbered row by row: with numCols 4, the cell at col 1, row 2 is bit 1 + 2*4 =
		 * 9.
		 */
		boolean isCellSelected(int col, int row) { return selectedCells.get(col + row*getNumCols()); }
		int getNumRows() { return numRows; }
		int getNumCols() { return numCols; }
		BitSet getSelectedCells() { return selectedCells; }
		/**
		 * Walks every cell of the grid, so set bits at or beyond numRows*numCols are not counted;
		 * with a 2 by 3 grid and bits 0, 5 and 6 set, the total is 2.
		 */
		int getSelectedCellCount() {
			int total = 0;
			for (int x = 0; x < getNumCols(); x++) {
				for (int y = 0; y < getNumRows(); y++) {
					if (isCellSelected(x, y))
						total++;
				}
				
			}
			return total;
		}
	}

	/**
	 * Ring of numWedges wedges whose selected wedges are the set bits of the BitSet, indexed from
	 * 0. The BitSet is kept itself, not copied.
	 */
	public static class SlicedWedgesSelectionInfo {
		private int numWedges;
		private BitSet selectedWedges;
		public SlicedWedgesSelectionInfo(int numWedges, BitSet selectedWedges) {
			this.numWedges = numWedges;
			this.selectedWedges = selectedWedges;
		}
		int getNumWedges() { return numWedges; }
		boolean isWedgeSelected(int wedge) { return selectedWedges.get(wedge); }
		BitSet getSelectedWedges() { return selectedWedges; }
		/**
		 * Counts only bits 0 to numWedges-1; with 4 wedges and bits 1, 3 and 7 set, the result is
		 * 2.
		 */
		int getSelectedWedgesCount() {
			int total = 0;
			for (int x = 0; x < getNumWedges(); x++) {
				if (isWedgeSelected(x))
					total++;
			}
			return total;
		}
	}

	void setSlicedRowColumnSelectionInfo(SlicedRowColumnSelectionInfo slicedRowColumnSelectionInfo) {
		this.slicedRowColumnSelectionInfo = slicedRowColumnSelectionInfo;
	}

	SlicedRowColumnSelectionInfo getSlicedRowColumnSelectionInfo() {
		return slicedRowColumnSelectionInfo;
	}

	void setSlicedWedgesSelectionInfo(SlicedWedgesSelectionInfo slicedWedgesSelectionInfo) {
		this.slicedWedgesSelectionInfo = slicedWedgesSelectionInfo;
	}

	SlicedWedgesSelectionInfo getSlicedWedgesSelectionInfo() {
		return slicedWedgesSelectionInfo;
	}

	void setShadedHeightSelectionInfo(ShadedHeightSelectionInfo shadedHeightSelectionInfo) {
		this.shadedHeightSelectionInfo = shadedHeightSelectionInfo;
	}

	ShadedHeightSelectionInfo getShadedHeightSelectionInfo() {
		return shadedHeightSelectionInfo;
	}

	void setShadedWedgesSelectionInfo(ShadedWedgesSelectionInfo shadedWedgesSelectionInfo) {
		this.shadedWedgesSelectionInfo = shadedWedgesSelectionInfo;
	}

	ShadedWedgesSelectionInfo getShadedWedgesSelectionInfo() {
		return shadedWedgesSelectionInfo;
	}

	void setType(EstimationType type) {
		this.type = type;
	}

	EstimationType getType() {
		return type;
	}

	public MathNumber getShadedArea() {
		return fractionShaded;
	}
}
