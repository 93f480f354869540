/*
 * Packages the start of a marquee drag, its screen origin and an append flag, as drag-and-drop
 * data in a single private flavor. MarqueeData later turns that origin and the current pointer
 * into the marquee rectangle.
 */
package com.ti.eps.nav.host.gui.activities.grapher;

import com.ti.eps.nav.host.gui.utilities.OldGuiUtils;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.io.Serializable;

@SuppressWarnings("serial")
class MarqueeTransferable implements Transferable {
	private final DataFlavor[] dataFlavors;
	private final MarqueeData marqueeData;
	
	MarqueeTransferable(Point origin, boolean append) {
		dataFlavors = new DataFlavor[] { new MarqueeDataFlavor() };
		marqueeData = new MarqueeData(origin, append);
	}

	/**
	 * Returns the stored MarqueeData whatever flavor is asked for.
	 */
	public Object getTransferData(DataFlavor flavor)
			throws UnsupportedFlavorException, IOException {
		return marqueeData;
	}

	public DataFlavor[] getTransferDataFlavors() {
		return dataFlavors;
	}

	/**
	 * Matches by class, so only MarqueeDataFlavor instances are accepted, not other flavors.
	 */
	public boolean isDataFlavorSupported(DataFlavor flavor) {
		return flavor instanceof MarqueeDataFlavor;
	}
	
	static class MarqueeData implements Serializable {
		final Point origin;
		final boolean append;
		
		MarqueeData(Point origin, boolean append) {
			this.origin = origin;
			this.append = append;
		}
		
		/**
		 * Rectangle spanned by the drag origin and the given point, built by
		 * OldGuiUtils.rectangleFromPoints.
		 */
		public Rectangle toRectangle(Point click) {
			return OldGuiUtils.rectangleFromPoints(origin, click);
		}
		
		@Override
		public String toString() {
			return "MarqueeData: origin: " + origin + ", append: " + append;
		}
	}
	
	static class MarqueeDataFlavor extends DataFlavor {
		public MarqueeDataFlavor() {
			super(MarqueeData.class, "Grapher Marquee");
		}
	}
}
