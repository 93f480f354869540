/*
 * Holds one calculator number as an Operand plus an infinite flag, with the NaN flag stored on the
 * Operand itself. Values are built from strings, doubles, other Numbers, an Operand or a raw byte
 * record, and are read back as Java primitives through VarConverter83's double conversion.
 * Z80MathEngine works on these operands and calls handleException to turn a MathException into
 * flags.
 */
package com.ti.eps.calc.z80.math;

import com.ti.eps.calc.math.DefaultNumberFormatter;
import com.ti.eps.calc.math.MathNumber;

import javax.swing.text.NumberFormatter;

/**
 *
 * An implementation of the MathNumber interface for a classic graphing TI
 * calculator
 * 
 */
public class Z80Number extends MathNumber {
	private static final long serialVersionUID = 1;

	private static NumberFormatter defaultNumberFormatter = new DefaultNumberFormatter(
			Z80Number.class);

	public static final Z80Number ZERO = new Z80Number(0.0);
	/**
	 * Both flags are set on INFINITY, so isRealOrFrac is false for it just as for NaN, and isNaN()
	 * alone cannot tell the two apart.
	 */
	public static final Z80Number INFINITY;
	public static Z80Number NaN;

	static {
		INFINITY = new Z80Number(0.0);
		INFINITY.setInfinite(true);
		INFINITY.setNaN(true);

		NaN = new Z80Number(0.0);
		NaN.setNaN(true);
	}

	/**
	 * Carries the value and the NaN flag, so replacing m_operand also replaces the NaN state,
	 * while m_infinite stays on this object.
	 */
	private Operand m_operand;
	private boolean m_infinite;

	/**
	 * Creates a new instance of Z80Number
	 */
	public Z80Number(String value) {
		m_operand = new Operand();
		m_infinite = false;
		setValue(value);
	}

	public Z80Number(int sign, int wholenum, int numerator) {
		m_operand = new Operand();
		m_infinite = false;
		set(sign, wholenum, numerator);
	}

	private void set(int sign, int wholenum, int numerator) {
		m_operand.set1(sign, wholenum, numerator);
	}

	public Z80Number(double d) {
		m_operand = new Operand();
		m_infinite = false;
		// convert from a double to v83 format
		m_operand.set(VarConverter83.doubleToMathPack2(d));

	}

	public Z80Number(Operand od) {
		m_operand = new Operand();
		m_infinite = false;
		m_operand.set(od);
	}

	/**
	 * A Z80Number argument has its operand set into the new one and both flags copied; any other
	 * Number goes through its double value, so m_infinite stays false.
	 */
	public Z80Number(Number arg) {
		m_operand = new Operand();
		m_infinite = false;
		if (arg instanceof Z80Number) {
			Z80Number casted = (Z80Number) arg;
			m_operand.set(casted.getOperand());
			setNaN(casted.isNaN());
			setInfinite(casted.isInfinite());
		} else {
			m_operand
					.set(VarConverter83.doubleToMathPack2(arg.doubleValue()));
		}
	}

	/**
	 * The top bit of bytes[start] gives the sign, and its low seven bits pick one of three layouts
	 * for the bytes that follow.
	 */
	public Z80Number(byte[] bytes, int start) {
		m_operand = new Operand();
		m_infinite = false;
		long mtssignbyte = bytes[start] & 0xff;
		long sign_tss = (mtssignbyte & 0x80);

		int sign = 1;

		// sign_tss is 0 or 0x80, and 0x80 narrowed to a byte is -128, so this tests the top bit.
		if (((byte) sign_tss) == -128)
			sign = -1;

		byte mantype = (byte) (bytes[start] & 0x7f);

		// Whole part takes three nibbles, numerator three and denominator four; e.g. 0x01 at
		// start+2 and 0x20 at start+3 give whole part 12, since only the high nibble of start+3 is
		// used.
		if ((mantype == 21) || (mantype == 23)) {
			// fraction stored as BCD digits
			int wholenum = 10 * (10 * (10 * 0 + ((bytes[start + 2] >> 4) & 0xf))
					+ (bytes[start + 2] & 0xf))
					+ ((bytes[start + 3] >> 4) & 0xf);
			int numerator = 10 * (10 * (10 * 0 + ((bytes[start + 4] >> 4) & 0xf))
					+ (bytes[start + 4] & 0xf))
					+ ((bytes[start + 5] >> 4) & 0xf);
			int denominator = 10 * (10 * (10 * (10 * 0 + ((bytes[start + 6] >> 4) & 0xf))
					+ (bytes[start + 6] & 0xf))
					+ ((bytes[start + 7] >> 4) & 0xf))
					+ (bytes[start + 7] & 0xf);
			m_operand.set(sign == 1 ? 0 : 128, wholenum, numerator, denominator);

		}

		else if ((mantype == 20) || (mantype == 22)) {
			// mantissa split into two BCD parts
			int lowtemp = 10 * (10 * (10 * (10 * (10 * (10 * 0 + ((bytes[start + 2] >> 4) & 0xf))
					+ (bytes[start + 2] & 0xf))
					+ ((bytes[start + 3] >> 4) & 0xf))
					+ (bytes[start + 3] & 0xf))
					+ ((bytes[start + 4] >> 4) & 0xf))
					+ (bytes[start + 4] & 0xf);

			// Byte start+5 is skipped: the low part takes six nibbles from start+2 to start+4 and
			// the high part four from start+6 and start+7, passed with a zero second argument.
			int hightemp = 10 * (10 * (10 * (10 * 0 + ((bytes[start + 6] >> 4) & 0xf))
					+ (bytes[start + 6] & 0xf))
					+ ((bytes[start + 7] >> 4) & 0xf))
					+ (bytes[start + 7] & 0xf);

			m_operand.set(sign == 1 ? 0 : 128, 0, lowtemp, hightemp);

		}

		else {
			int exponent = 0;
			long fractuple;
			// Offset past signbyte and mantype
			start++;
			// Top bit set means the exponent is the low seven bits, e.g. 0x82 gives 2; otherwise
			// 0x7F gives -(128 - 127) = -1.
			if ((bytes[start] & 0x80) == 0x80)
				exponent = bytes[start] & 0x7f;
			else
				// remove two's complement
				exponent = -1 * (128 - bytes[start]);

			// adjust byte to point to first digit pair
			start++;
			fractuple = 0;
			// combine digits from bytes into long
			for (int i = start; i < start + 7; i++) {
				fractuple = 10 * (10 * (fractuple) + ((bytes[i] >> 4) & 0xf))
						+ (bytes[i] & 0xf);
			}

			m_operand.set(sign == 1 ? 0 : 128, exponent, fractuple);
		}
	}

	@Override
	public boolean isFraction() {
		return m_operand.isFrac();

	}

	@Override
	public String getFractionSign() {
		return (m_operand.sign == 0) ? "" : "-";

	}

	@Override
	public String getFractionUnit() {
		// Non-fractions fall back to the inherited accessor, which throws IllegalStateException;
		// the numerator and denominator getters use the same fallback.
		return (this.isFraction()) ? m_operand.wholenum + "" : super
				.getFractionUnit();

	}

	@Override
	public String getFractionNumerator() {
		return (this.isFraction()) ? m_operand.numerator + ""
				: super.getFractionUnit();
	}

	@Override
	public String getFractionDenominator() {
		return (this.isFraction()) ? m_operand.denominator + ""
				: super.getFractionUnit();
	}

	@Override
	public String toUniFractionString() {
		// Unlike the inherited version, a non-fraction returns its toString() instead of throwing.
		return (this.isFraction()) ? m_operand.toUniString() : this.toString();
	}

	public void setValue(String text) {
		if (text.equals("NaN"))
			setNaN(true);
		else {
			setFloatFromString(text);
		}
	}

	/**
	 * "1 2/3" gives whole part 1, numerator 2 and denominator 3; "2/3" uses MathUtil._0_ as whole
	 * part, and text without a slash makes substring throw, which the outer catch turns into NaN.
	 */
	private void setFractionFromString(String text) {
		try {
			int nexttoken = 0;

			int space = text.indexOf(" ");

			Operand unit;
			if (space != -1) {
				unit = new Operand(text.substring(nexttoken, space));
				nexttoken = space + 1;
			} else {
				unit = new Operand(MathUtil._0_);
			}

			int slash = text.indexOf("/");

			Operand numerator = new Operand(text.substring(nexttoken, slash));

			String stdenominator = text.substring(slash + 1, text.length());
			Operand denominator = new Operand(stdenominator);
			try {
				m_operand = new Operand(unit, numerator, denominator);
			} catch (IllegalArgumentException e) {
				setNaN(true);
			}
		} catch (Exception e) {
			setNaN(true);
		}

	}

	private void setFloatFromString(String text) {
		try {
			// If Operand rejects the text, m_operand keeps its previous value and only its NaN
			// flag is set.
			m_operand = new Operand(text);
		} catch (IllegalArgumentException e) {
			setNaN(true);
		}

	}

	@Override
	public NumberFormatter getNumberFormatter() {
		return defaultNumberFormatter;
	}

	public Operand getOperand() {
		return m_operand;
	}

	@Override
	public double doubleValue() {
		return VarConverter83.doubleFromMathPack2(m_operand);
	}

	@Override
	public float floatValue() {
		return (float) VarConverter83.doubleFromMathPack2(m_operand);
	}

	@Override
	public byte byteValue() {
		return (byte) VarConverter83.doubleFromMathPack2(m_operand);
	}

	@Override
	public short shortValue() {
		return (short) VarConverter83.doubleFromMathPack2(m_operand);
	}

	@Override
	public int intValue() {
		// Narrowing follows Java rules: 300.7 gives 300 here, and byteValue gives 44 after
		// wrapping modulo 256.
		return (int) VarConverter83.doubleFromMathPack2(m_operand);
	}

	@Override
	public long longValue() {
		return (long) VarConverter83.doubleFromMathPack2(m_operand);
	}

	public Z80Number round() {
		Z80Number value = new Z80Number(this);
		MathUtil.rndguard(value.getOperand());
		return value;
	}

	/**
	 * The string representation of the MathNumber.
	 *
	 * @return The string representation of the MathNumber.
	 */
	@Override
	public String toString() {
		return m_operand.toString();
	}

	/**
	 * Compares this MathNumber to the specified object.
	 *
	 * @param obj
	 *            The object to compare.
	 * @return true if this object is the same as the obj argument, false
	 *         otherwise.
	 */
	@Override
	public boolean equals(Object obj) {

		if (!(obj instanceof Number))
			return false;

		// Two Z80Numbers are equal when their operands are, and m_infinite is not compared; other
		// Numbers use exact double equality, e.g. 0.5 against Double 0.5.
		if (obj instanceof Z80Number) {
			return (m_operand.equals(((Z80Number) obj).getOperand()) ? true
					: false);
		}

		if (obj instanceof Number)
			return this.doubleValue() == ((Number) obj).doubleValue();

		return false;
	}

	/**
	 * The hash code for this MathNumber.
	 *
	 * @return The hash code for this MathNumber.
	 */
	@Override
	public int hashCode() {
		// Hashes the decimal string of a new Operand built from this one, so a fraction and the
		// equal decimal can share a hash code.
		return new Operand(getOperand()).fracToDec().toString().hashCode();
	}

	public void setNaN(boolean nan) {
		m_operand.NaN = nan;
	}

	@Override
	public boolean isNaN() {
		return m_operand.NaN;
	}

	public void setInfinite(boolean infinite) {
		m_infinite = infinite;
	}

	@Override
	public boolean isInfinite() {
		return m_infinite;
	}

	public boolean isRealOrFrac() {
		return !isNaN() && !isInfinite();
	}

	/**
	 * Helper function to handle a MathException by marking this number as
	 * NaN or infinite.
	 * 
	 * @param me
	 *            The mathexception.
	 */
	void handleException(MathException me) {

		// NaN is always set first; DIVIDE BY 0, DOMAIN and OVERFLOW texts also set the infinite
		// flag, while NON REAL ANSWER and any other text leave the number NaN only.
		this.setNaN(true);
		if (me.getText() == "DIVIDE BY 0") {
			this.setInfinite(true);
			this.setNaN(true);
		} else if (me.getText() == "NON REAL ANSWER") {
			this.setNaN(true);
		} else if (me.getText() == "DOMAIN") {
			this.setInfinite(true);
			this.setNaN(true);
		} else if (me.getText() == "OVERFLOW") {
			this.setInfinite(true);
			this.setNaN(true);
		}

	}

}
