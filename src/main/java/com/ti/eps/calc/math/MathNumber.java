package com.ti.eps.calc.math;

import java.text.ParseException;

import javax.swing.text.NumberFormatter;

/**
 * Abstract Number Class Representing the result of a Math Expression
 * 
 */
public abstract class MathNumber extends Number implements Comparable {

	private static final long serialVersionUID = 1;

	public static final String NaN = "NaN";

	/**
	 * Returns the representation of the Object as a String that will be
	 * displayed by the User Interface
	 *
	 * @return The representation of the Object as a String
	 */
	public String toFormattedString() {
		try {
			// valueToString receives this MathNumber itself, so the formatter must accept the
			// concrete subclass; a ParseException becomes the literal text "Invalid" rather than
			// propagating.
			return getNumberFormatter().valueToString(this);
		} catch (ParseException e) {
			return "Invalid";
		}
	}

	/**
	 * Provide the proper NumberFormatter so that toFormattedString can call it.
	 *
	 * @return The NumberFormatter for this type of MathNumber.
	 */
	public abstract NumberFormatter getNumberFormatter();

	// Abstract Methods from Number
	/**
	 * Returns the Object as an int
	 *
	 * @return The Object as an int
	 */
	@Override
	public abstract int intValue();

	/**
	 * Returns the Object as a long
	 *
	 * @return The Object as a long
	 */
	@Override
	public abstract long longValue();

	/**
	 * Returns the Object as a float
	 *
	 * @return The Object as a float
	 */
	@Override
	public abstract float floatValue();

	/**
	 * Returns the Object as a double
	 *
	 * @return The Object as a double
	 */
	@Override
	public abstract double doubleValue();

	/**
	 * Returns the Object as a byte
	 *
	 * @return The Object as a byte
	 */
	@Override
	public abstract byte byteValue();

	/**
	 * Returns the Object as a short
	 *
	 * @return The Object as a short
	 */
	@Override
	public abstract short shortValue();

	/**
	 * Used to determine if the MathNumber is a NaN
	 *
	 * @return boolean True if the MathNumber is a NaN.
	 */
	public abstract boolean isNaN();

	public abstract boolean isInfinite();

	/**
	 * Subclasses that can hold fractions override this; the getFraction methods below throw unless
	 * it returns true.
	 */
	public boolean isFraction() {
		return false;
	}

	public String getFractionSign() {
		throw new IllegalStateException("Not A Fraction");
	}

	public String getFractionUnit() {
		throw new IllegalStateException("Not A Fraction");
	}

	public String getFractionNumerator() {
		throw new IllegalStateException("Not A Fraction");
	}

	public String getFractionDenominator() {
		throw new IllegalStateException("Not A Fraction");
	}

	public String toUniFractionString() {
		throw new IllegalStateException("Not A Fraction");
	}

	/**
	 * Compares this Object with the specified Object.
	 *
	 * @param o
	 *            The Object to compare to.
	 * @return A negative integer, zero, or a positive integer as this Object is
	 *         less than, equal to, or greater than the specified Object.
	 */
	@Override
	public int compareTo(Object o) {
		if (o instanceof Number) {
			double d = this.doubleValue();

			double dnumber = ((Number) o).doubleValue();

			// Double.compareTo orders NaN above every other value and treats NaN as equal to NaN,
			// unlike the primitive operators, so NaN results sort consistently.
			return (new Double(d)).compareTo((new Double(dnumber)));
		}

		// Any argument that is not a Number is rejected; a null argument fails here with a
		// NullPointerException from o.getClass().
		throw new IllegalArgumentException("Can't compare MathNumber with "
				+ o.getClass());
	}
}
