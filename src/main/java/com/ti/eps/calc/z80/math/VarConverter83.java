package com.ti.eps.calc.z80.math;

import java.math.BigDecimal;

/**
 * Converts between doubles and calculator numbers.
 */
public class VarConverter83 {

	private VarConverter83() {
	}

	/**
	 * @return The double rounded to 14 significant digits; NaN and the infinities give a NaN
	 *         operand. A value beyond the calculator's range is kept, so that
	 *         {@link MathPack#checkvalid83num(Operand)} rejects it.
	 */
	public static Operand doubleToMathPack2(double d) {
		Operand o = new Operand();
		if (Double.isNaN(d) || Double.isInfinite(d))
			o.NaN = true;
		else
			o.setValue(new BigDecimal(Double.toString(d)), false);
		return o;
	}

	/**
	 * @return The value of a decimal or a fraction as a double; Double.NaN for NaN.
	 */
	public static double doubleFromMathPack2(Operand o) {
		if (o.NaN)
			return Double.NaN;
		double v;
		if (o.isFrac())
			v = o.wholenum + (double) o.numerator / o.denominator;
		else
			v = Double.parseDouble(o.mantissa + "E" + (o.exponent - 13));
		return o.sign == 0 ? v : -v;
	}
}
