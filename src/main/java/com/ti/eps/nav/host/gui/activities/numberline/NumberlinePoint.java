package com.ti.eps.nav.host.gui.activities.numberline;

import com.ti.eps.calc.TiCalc;
import com.ti.eps.calc.dbus.DBUSDeviceCode;
import com.ti.eps.calc.math.MathContext;
import com.ti.eps.calc.math.equation.FractionEquationIterator;

/**
 * Represents a number that is put on a number line. Basically just a Number
 * with some basic functionality for number lines.
 * 
 * 
 */
public class NumberlinePoint implements NumberlineData<NumberlinePoint> {
	private final Number point;
	private final MathContext context;

	/**
	 * Constructs a new point.
	 * 
	 * @param point
	 */
	public NumberlinePoint(final Number point) {
		this.point = point;
		context = TiCalc.getMathContext(DBUSDeviceCode.JAVA);
	}

	public Number getPoint() {
		return point;
	}

	@Override
	public boolean isEmpty() {
		return this.point == null;
	}

	@Override
	public boolean equals(final Object obj) {
		if (!(obj instanceof NumberlinePoint)) {
			return false;
		}
		final NumberlinePoint np = (NumberlinePoint) obj;
		// Two empty points are equal; otherwise equality follows Number.equals, so an Integer and
		// a Double of the same value differ.
		return (this.point == null && np.point == null) || (this.point != null && this.point.equals(np.point));
	}

	@Override
	public int hashCode() {
		return this.point == null ? 0 : this.point.hashCode();
	}

	@Override
	public FractionEquationIterator fractionIterator() {
		return NumberlineNumberEditor.numberToIterator(point);
	}

	@Override
	public String toString() {
		// Throws on an empty point, since point is then null.
		return point.toString();
	}

	/**
	 * @param  other
	 * @return    one of:
	 *            <ul>
	 *              <li>+1 if the point being compared is greater
	 *              <li>0 if the two points are the same
	 *              <li>-1 if the point being compared is less
	 *            </ul>
	 */
	@Override
	public int compareTo(NumberlinePoint other) {
		// Computed as other minus this, so a negative difference means this point is greater; for
		// 3 compared with 5 the difference is 2 and the result is 1.
		double diff = context.getMathEngine().subtract(other.point, point, context).doubleValue();
		if (diff < 0) {
			// current point is greater, so place other point to
			// the left
			return -1;
		} else if (diff > 0) {
			// current point is smaller, so place other point to
			// the right
			return 1;
		} else {
			// same point, place it over same location
			return 0;
		}
	}
}
