/*
 * Describes eight estimation shapes, each with a display label, a numeric identifier, a fill style
 * (shaded or sliced), a coordinate system and a side count. It also turns a user's selection on a
 * shape into the fraction of that shape's area that is covered. getShadedArea reads the selection
 * info that matches the constant from EstimationUserData and returns the fraction as a number that
 * always presents itself as a fraction. Count-based shapes keep their own denominator, while
 * geometric shapes are rounded to hundredths. The private triangle helpers measure shading from a
 * triangle's base upward.
 */
package com.ti.eps.nav.host.gui.activities.estimation;

import com.ti.eps.calc.fixedPoint.math.FixedPointNumber;
import com.ti.eps.calc.math.MathNumber;
import com.ti.eps.nav.host.gui.activities.ActivityGrapherStrings;

public enum EstimationType
{

	/**
	 * Identifiers run from 1 to 8 without repeats; numSides is 0 for the two circles, which use
	 * polar coordinates.
	 */
	SHADE_CIRCLE(ActivityGrapherStrings.lookupMessage("activities.roles.estimation.shadedCircle.label"), 1, FillType.SHADE, CoordinateType.POLAR, 0), SHADE_RECTANGLE(
			ActivityGrapherStrings.lookupMessage("activities.roles.estimation.shadedRectangle.label"), 2, FillType.SHADE, CoordinateType.CARTESIAN,
			4), SHADE_SQUARE(ActivityGrapherStrings.lookupMessage("activities.roles.estimation.shadedSquare.label"), 3, FillType.SHADE,
					CoordinateType.CARTESIAN, 4), SHADE_TRIANGLE(ActivityGrapherStrings.lookupMessage("activities.roles.estimation.shadedTriangle.label"),
							4, FillType.SHADE, CoordinateType.CARTESIAN, 3), SHADE_HEXAGON(
									ActivityGrapherStrings.lookupMessage("activities.roles.estimation.shadedHexagon.label"), 5, FillType.SHADE,
									CoordinateType.CARTESIAN, 6), SHADE_PENTAGON(
											ActivityGrapherStrings.lookupMessage("activities.roles.estimation.shadedPentagon.label"), 6, FillType.SHADE,
											CoordinateType.CARTESIAN, 5), SLICED_RECTANGLE(
													ActivityGrapherStrings.lookupMessage("activities.roles.estimation.slicedRectangle.label"), 7,
													FillType.SLICE, CoordinateType.CARTESIAN,
													4), SLICED_CIRCLE(ActivityGrapherStrings.lookupMessage("activities.roles.estimation.slicedCircle.label"),
															8, FillType.SLICE, CoordinateType.POLAR, 0);

	public enum FillType
	{
		SHADE, SLICE
	}

	public enum CoordinateType
	{
		CARTESIAN, POLAR
	}

	/**
	 * An equilateral triangle of height h has a base of h times 2/√3, which the equilateral
	 * helpers rely on.
	 */
	private static final double TWO_OVER_SQRT3 = 2.0 / Math.sqrt(3);
	private static final double SIN_PI_OVER5 = Math.sin(Math.PI / 5);
	private static final double SIN_2PI_OVER5 = Math.sin(2 * Math.PI / 5);
	private static final double TAN_2PI_OVER5 = Math.tan(2 * Math.PI / 5);
	/**
	 * Ratio of the pentagon's top-triangle height to its lower-section height, used to split the
	 * pentagon's row count into h1 and h2.
	 */
	private static final double H1_TO_H2_FACTOR = SIN_PI_OVER5 / SIN_2PI_OVER5;

	private final String label;
	private final int identifier;
	private final FillType fillType;
	private final CoordinateType coordinateType;
	private final int numSides;

	private EstimationType(String label, int identifier, FillType fillType, CoordinateType coordinateType, int numSides)
	{
		this.label = label;
		this.identifier = identifier;
		this.fillType = fillType;
		this.coordinateType = coordinateType;
		this.numSides = numSides;
	}

	public String getLabel()
	{
		return label;
	}

	/**
	 * Returns the constant's name, not the localized label.
	 */
	public String toString()
	{
		return super.toString();
	}

	public int getIdentifier()
	{
		return identifier;
	}

	public FillType getFillType()
	{
		return fillType;
	}

	public CoordinateType getCoordinateType()
	{
		return coordinateType;
	}

	/**
	 * Each case reads only the selection info for its own shape, so eud must supply that kind.
	 * Height-based shapes fill from the bottom row upward.
	 */
	public MathNumber getShadedArea(EstimationUserData eud)
	{
		FixedPointNumber result = new FixedPointNumber(0.0);
		EstimationUserData.ShadedHeightSelectionInfo shsi;
		EstimationUserData.ShadedWedgesSelectionInfo swsi;
		EstimationUserData.SlicedRowColumnSelectionInfo srcsi;
		EstimationUserData.SlicedWedgesSelectionInfo sudsi;

		double shadedArea, totalArea;
		int numerator = 0;
		int denominator = 0;

		switch (this) {
			// Example: 4 rows with 2 selected leave an unshaded top triangle of height 2 and half
			// the base, which is a quarter of the area, so the result is 0.75, shown as 75/100.
			case SHADE_TRIANGLE:
				shsi = eud.getShadedHeightSelectionInfo();
				double h = shsi.getNumRows(); // totalHeight
				shadedArea = getShadedEqualateralTriangleArea(h, shsi.getSelectedRows());
				totalArea = getEqualateralTriangleTotalArea(h);
				return new KeepDenominatorFixedPointNumber(shadedArea / totalArea);

			case SHADE_SQUARE:
			case SHADE_RECTANGLE:
				shsi = eud.getShadedHeightSelectionInfo();
				// The fraction is passed as selectedRows over numRows with no whole part, e.g. 3
				// of 8 rows gives 3/8.
				return new KeepDenominatorFixedPointNumber(0, shsi.getSelectedRows(), shsi.getNumRows());

			case SHADE_PENTAGON:
				shsi = eud.getShadedHeightSelectionInfo();
				double labelDefinedHeight = shsi.getNumRows();
				double selectedHeight = shsi.getSelectedRows();
				// first solve for the height of rectangle
				double h1 = labelDefinedHeight / (1 + H1_TO_H2_FACTOR);
				// h1 is the lower section (the rectangle plus the two widening side triangles) and
				// h2 is the top triangle; together they add up to the row count.
				double h2 = labelDefinedHeight - h1;
				// next solve for the base of the rectangle
				double baseSquare = h2 / SIN_PI_OVER5;
				// and finally, solve for b2. (height is, well, h2)
				double b2 = h1 / TAN_2PI_OVER5;
				// and compute shaded area
				double shadedH1 = Math.min(h1, selectedHeight);
				// The selected height fills the lower section first; only the excess reaches the
				// top triangle.
				double shadedH2 = Math.max(0, selectedHeight - h1);
				double A = 0;
				// start with the square
				A += baseSquare * shadedH1;
				// add the two side triangles, whose width grows from 0 to b2 over the height h1
				A += 2 * 0.5 * shadedH1 * (b2 * shadedH1 / h1);
				// finally add triangle whose height is shadedH2 (integer based)
				A += getShadedTriangleArea(h2, shadedH2, baseSquare + 2 * b2);
				// now compute the total area
				totalArea = 0;
				// start with the square
				totalArea += baseSquare * h1;
				// add two smaller triangles
				totalArea += 2 * 0.5 * b2 * h1;
				// finally add triangle whose height is h2 (integer based)
				totalArea += 0.5 * (baseSquare + 2 * b2) * h2;
				// and compute the ratio
				return new KeepDenominatorFixedPointNumber(A / totalArea);

			case SHADE_HEXAGON:
				// first get integer height
				shsi = eud.getShadedHeightSelectionInfo();
				h = shsi.getNumRows(); // totalHeight
				selectedHeight = shsi.getSelectedRows();
				// triangle
				double ht = h / 2.0;
				// h1 in inverted triangle and h2 in upright triangle
				double th1 = Math.min(ht, selectedHeight);
				// The hexagon splits into halves of height ht. A full selection gives th1 = th2 =
				// ht, and the pieces sum to 2+1+2+1 = 6 base triangles, so the ratio is 1.
				// Selecting exactly ht gives 3 of 6, so the ratio is 0.5.
				double th2 = Math.max(0.0, selectedHeight - ht);
				// total area of hexagon is 6x base triangle
				totalArea = 6 * getEqualateralTriangleTotalArea(ht);
				// shaded consists of inverted triangle (2h1), upright triangle (h - 2h1), and two
				// (h-2h2 upright shaded triangles) and the inner
				// unshaded uplight triangle
				shadedArea = 2 * getEqualateralTriangleTotalArea(th1);
				shadedArea += getShadedEqualateralTriangleArea(ht, th1);
				shadedArea += 2 * getShadedEqualateralTriangleArea(ht, th2);
				shadedArea += getEqualateralTriangleTotalArea(th2);

				return new KeepDenominatorFixedPointNumber(shadedArea / totalArea);

			case SLICED_RECTANGLE:
				srcsi = eud.getSlicedRowColumnSelectionInfo();
				totalArea = srcsi.getNumCols() * srcsi.getNumRows();
				shadedArea = srcsi.getSelectedCellCount();
				numerator = (int) shadedArea;
				// The counts are cast to int so the fraction is selected cells over cols times
				// rows, e.g. 5 cells of a 3×4 grid give 5/12.
				denominator = (int) totalArea;
				return new KeepDenominatorFixedPointNumber(0, numerator, denominator);

			case SHADE_CIRCLE:
				swsi = eud.getShadedWedgesSelectionInfo();
				// Wedge counts form the fraction directly, e.g. 2 of 6 wedges give 2/6.
				denominator = swsi.getNumWedges();
				numerator = swsi.getSelectedWedges();
				return new KeepDenominatorFixedPointNumber(0, numerator, denominator);

			case SLICED_CIRCLE:
				sudsi = eud.getSlicedWedgesSelectionInfo();
				denominator = sudsi.getNumWedges();
				numerator = sudsi.getSelectedWedgesCount();
				return new KeepDenominatorFixedPointNumber(0, numerator, denominator);

			default:
				result = new FixedPointNumber(0.0);

		}

		return result;
	}

	private double getEqualateralTriangleTotalArea(double height)
	{
		return getTotalTriangleArea(height, height * TWO_OVER_SQRT3);
	}

	private double getShadedEqualateralTriangleArea(double height, double selectedHeight)
	{
		return getShadedTriangleArea(height, selectedHeight, height * TWO_OVER_SQRT3);
	}

	private double getTotalTriangleArea(double height, double base)
	{
		return 0.5 * height * base;
	}

	private double getShadedTriangleArea(double height, double selectedHeight, double base)
	{
		double totalArea = getTotalTriangleArea(height, base);
		double unselectedHeight = height - selectedHeight;
		// Shading starts at the base: the result is the whole triangle minus the similar unshaded
		// triangle at the apex, whose base shrinks in proportion to its height.
		return totalArea - getTotalTriangleArea(unselectedHeight, unselectedHeight * base / height);
	}

	int getNumSides()
	{
		return numSides;
	}

	/**
	 * A fixed point number that is always shown as a fraction, keeping the denominator the caller defined.
	 *
	 */
	private class KeepDenominatorFixedPointNumber extends FixedPointNumber
	{
		/**
		 * unit and numerator are set only by the double constructor; the int constructor stores
		 * just the denominator.
		 */
		private int unit, numerator, denominator;

		private KeepDenominatorFixedPointNumber(int units, int numerators, int denominators)
		{
			super(units, numerators, denominators);
			denominator = denominators;
		}

		/**
		 * Example: 0.75 gives unit 0 and numerator 75 over 100. 1.0 gives unit 1 and numerator 0,
		 * which is then folded into 100/100 with unit 0.
		 */
		private KeepDenominatorFixedPointNumber(double val)
		{
			super(val);
			unit = (int) Math.floor(val);
			numerator = EstimationType.getPercentage(val - unit);
			denominator = 100;
			// fold the whole part into the numerator
			numerator += unit * denominator;
			unit = 0;
		}

		/**
		 * Always reports a fraction, so callers render it through the getters below. Those getters
		 * defer to the superclass when it already holds a fraction and otherwise use the stored
		 * fields.
		 */
		public boolean isFraction()
		{
			return true;
		}

		public String getFractionSign()
		{
			if (super.isFraction()) {
				return super.getFractionSign();
			}
			// The sign comes from the full value; non-negative values get an empty sign.
			return (doubleValue() >= 0 ? "" : "-");
		}

		public String getFractionUnit()
		{
			if (super.isFraction()) {
				return super.getFractionUnit();
			}
			return Integer.toString(unit);
		}

		public String getFractionNumerator()
		{
			if (super.isFraction()) {
				return super.getFractionNumerator();
			}
			return Integer.toString(numerator);
		}

		public String getFractionDenominator()
		{
			if (super.isFraction()) {
				return super.getFractionDenominator();
			}
			return Integer.toString(denominator);
		}
	}

	/**
	 * Rounds to the nearest percent by adding 0.5 and flooring. Fractions from 0.99 up to but not
	 * including 0.999 are held at 99, so only 0.999 and above become 100; e.g. 0.996 gives 99
	 * rather than 100.
	 */
	private static int getPercentage(double fraction)
	{
		double result = (fraction * 100.0) + 0.5;
		if ((fraction >= 0.999) && (fraction <= 1)) {
			result = 100.0;
		} else if ((fraction >= 0.99) && (fraction < 0.999)) {
			result = 99.0;
		}
		return (int) Math.floor(result);
	}
}
