/*
 * Carries out the engine's arithmetic and function operations on Z80Number values, reached through
 * the single instance returned by getInstance. Most operations wrap their arguments in new
 * Z80Number objects and return an argument as it is when it is already NaN or infinite. Otherwise
 * they hand the wrapped operand to a MathPack routine and return the wrapped number afterwards. A
 * MathException from MathPack becomes NaN or infinite flags on that number through
 * Z80Number.handleException, and finishEvaluation checks the final value against MathPack's
 * validity test.
 */
package com.ti.eps.calc.z80.math;

import com.ti.eps.calc.math.MathContext;
import com.ti.eps.calc.math.MathEngine;
import com.ti.eps.calc.math.MathNumber;

import java.util.logging.Logger;

/**
 *
 * Implementation of the MathEngine interface for a Driver.  This provides the methods to implement the various math operations supported by a classic TI Graphing calculator.
 * 
 */
public class Z80MathEngine extends MathEngine {
	private static final Logger log = Logger
			.getLogger(Z80MathEngine.class.getName());
	/**
	 * Created when the class loads; the protected constructor keeps callers to this instance or to
	 * subclasses.
	 */
	private static final MathEngine INSTANCE = new Z80MathEngine();

	protected Z80MathEngine() {
	}

	public static MathEngine getInstance() {
		return INSTANCE;
	}

	/**
	 * Parsing is left to the Z80Number string constructor, which yields a NaN-flagged number for
	 * the text NaN or for text its Operand rejects with IllegalArgumentException.
	 */
	@Override
	public MathNumber getNumberFromString(String text) {
		return new Z80Number(text);
	}

	/**
	 * 
	 * Finishes off the evaluation by making sure that the number (number) is
	 * a valid v83 number. If it is not, INFINITY is returned.
	 * 
	 */
	@Override
	public Number finishEvaluation(Number number, MathContext dummy) {
		Z80Number answer;

		// Any other Number is rebuilt from its doubleValue, and the type mismatch is only logged
		// at FINE level, not raised.
		if (!(number instanceof Z80Number)) {
			answer = new Z80Number(number.doubleValue());
			log.fine("Wrong type of number.  Expecting Z80Number.  Got "
					+ number.getClass() + " for " + number.toString());
		} else {
			answer = (Z80Number) number;
		}

		// If checkvalid83num rejects the operand, the shared Z80Number.INFINITY constant is
		// returned in its place, with both its infinite and NaN flags set.
		try {
			MathPack.checkvalid83num(answer.getOperand());
		} catch (MathException me) {
			answer = Z80Number.INFINITY;
		}

		return answer;
	}

	/**
	 * Handles the addition of various support types.
	 */
	@Override
	public Number add(Number left, Number right, MathContext dummy) {
		// Both arguments are wrapped first, and lhs is what is returned on every path past the
		// flag checks, after MathPack has worked on its operand.
		Z80Number lhs = new Z80Number(left);
		Z80Number rhs = new Z80Number(right);

		// The left argument is checked first, so when both sides are NaN or infinite the left copy
		// wins; for example NaN plus INFINITY returns the NaN copy.
		if (!lhs.isRealOrFrac())
			return lhs;
		else if (!rhs.isRealOrFrac())
			return rhs;

		try {
			MathPack.chkFracfpadd(lhs.getOperand(), rhs.getOperand());
		} catch (MathException me) {
			// On failure lhs is still returned, now carrying the NaN flag and, for divide-by-zero,
			// domain or overflow errors, the infinite flag too.
			handleException(me, lhs);
		}
		return lhs;
	}

	@Override
	public Number subtract(Number left, Number right, MathContext dummy) {
		Z80Number lhs = new Z80Number(left);
		Z80Number rhs = new Z80Number(right);

		if (!lhs.isRealOrFrac())
			return lhs;
		else if (!rhs.isRealOrFrac())
			return rhs;

		try {
			MathPack.chkFracfpsub(lhs.getOperand(), rhs.getOperand());
		} catch (MathException me) {
			handleException(me, lhs);
		}

		return lhs;
	}

	@Override
	public Number mult(Number left, Number right, MathContext dummy) {
		// Same pattern as add: lhs flags are checked before rhs, and any MathException marks lhs
		// rather than ending the call with an exception.
		Z80Number lhs = new Z80Number(left);
		Z80Number rhs = new Z80Number(right);

		if (!lhs.isRealOrFrac())
			return lhs;
		else if (!rhs.isRealOrFrac())
			return rhs;

		try {
			MathPack.chkFracfpmult(lhs.getOperand(), rhs.getOperand());
		} catch (MathException me) {
			handleException(me, lhs);
		}

		return lhs;
	}

	@Override
	public Number divide(Number left, Number right, MathContext dummy) {

		// Same as add; a MathException whose text is DIVIDE BY 0 leaves the returned lhs flagged
		// both infinite and NaN.
		Z80Number lhs = new Z80Number(left);
		Z80Number rhs = new Z80Number(right);

		if (!lhs.isRealOrFrac())
			return lhs;
		else if (!rhs.isRealOrFrac())
			return rhs;

		try {
			MathPack.chkFracfpdiv(lhs.getOperand(), rhs.getOperand());
		} catch (MathException me) {
			handleException(me, lhs);
		}

		return lhs;
	}

	@Override
	public Number sin(Number number, MathContext dummy) {
		// The unary functions share one pattern: copy the argument, return the copy if it is NaN
		// or infinite, otherwise pass the operand's fracToDec() form to the MathPack routine and
		// return the copy.
		Z80Number num = new Z80Number(number);

		if (!num.isRealOrFrac())
			return num;

		try {
			MathPack.fpsin(num.getOperand().fracToDec());
		} catch (MathException me) {
			handleException(me, num);
			return num;
		}

		return num;
	}

	@Override
	public Number cos(Number number, MathContext dummy) {
		Z80Number num = new Z80Number(number);

		if (!num.isRealOrFrac())
			return num;

		try {
			MathPack.fpcos(num.getOperand().fracToDec());
		} catch (MathException me) {
			handleException(me, num);
			return num;
		}

		return num;
	}

	@Override
	public Number tan(Number number, MathContext dummy) {
		Z80Number num = new Z80Number(number);

		if (!num.isRealOrFrac())
			return num;

		try {
			MathPack.fptan(num.getOperand().fracToDec());
		} catch (MathException me) {
			handleException(me, num);
			return num;
		}

		return num;
	}

	@Override
	public Number asin(Number number, MathContext dummy) {
		// Any MathException raised by fpasin comes back as a flagged copy, not as an exception to
		// the caller.
		Z80Number num = new Z80Number(number);

		if (!num.isRealOrFrac())
			return num;

		try {
			MathPack.fpasin(num.getOperand().fracToDec());
		} catch (MathException me) {
			handleException(me, num);
			return num;
		}

		return num;
	}

	@Override
	public Number acos(Number number, MathContext dummy) {

		Z80Number num = new Z80Number(number);

		if (!num.isRealOrFrac())
			return num;

		try {
			MathPack.fpacos(num.getOperand().fracToDec());
		} catch (MathException me) {
			handleException(me, num);
			return num;
		}

		return num;
	}

	@Override
	public Number atan(Number number, MathContext dummy) {
		Z80Number num = new Z80Number(number);

		if (!num.isRealOrFrac())
			return num;

		try {
			MathPack.fpatan(num.getOperand().fracToDec());
		} catch (MathException me) {
			handleException(me, num);
			return num;
		}

		return num;
	}

	@Override
	public Number sinh(Number arg, MathContext dummy) {
		Z80Number num = new Z80Number(arg);

		if (!num.isRealOrFrac())
			return num;

		try {
			MathPack.fpsinh(num.getOperand().fracToDec());
		} catch (MathException me) {
			handleException(me, num);
			return num;
		}

		return num;
	}

	@Override
	public Number cosh(Number arg, MathContext dummy) {
		Z80Number num = new Z80Number(arg);

		if (!num.isRealOrFrac())
			return num;

		try {
			MathPack.fpcosh(num.getOperand().fracToDec());
		} catch (MathException me) {
			handleException(me, num);
			return num;
		}

		return num;
	}

	@Override
	public Number tanh(Number arg, MathContext dummy) {
		Z80Number num = new Z80Number(arg);

		if (!num.isRealOrFrac())
			return num;

		try {
			MathPack.fptanh(num.getOperand().fracToDec());
		} catch (MathException me) {
			handleException(me, num);
			return num;
		}

		return num;
	}

	@Override
	public Number sqrt(Number number, MathContext dummy) {
		// Unlike the transcendental functions, sqrt hands the operand itself to chkFracfpsqroot
		// without a fracToDec() conversion, as inverse and square also do.
		Z80Number result = new Z80Number(number);

		if (!result.isRealOrFrac())
			return result;
		try {
			MathPack.chkFracfpsqroot(result.getOperand());

		} catch (MathException me) {
			handleException(me, result);
			return result;
		}

		return result;
	}

	@Override
	public Number floor(Number n, MathContext dummy) {
		// Goes through double and Math.floor, so the argument's NaN and infinite flags are not
		// checked, and the result is built fresh from the floored double; for example 2.7 gives
		// 2.0 and -2.5 gives -3.0.
		return new Z80Number(Math.floor(n.doubleValue()));

	}

	@Override
	public Number naturalLog(Number arg, MathContext dummy) {
		Z80Number result = new Z80Number(arg);

		if (!result.isRealOrFrac())
			return result;

		try {
			// A MathException with text NON REAL ANSWER leaves the copy NaN without the infinite
			// flag.
			MathPack.fpln(result.getOperand().fracToDec());
		} catch (MathException me) {
			handleException(me, result);
			return result;
		}

		return result;
	}

	@Override
	public Number exp(Number arg, MathContext dummy) {
		Z80Number result = new Z80Number(arg);

		if (!result.isRealOrFrac())
			return result;

		try {
			MathPack.fpetox(result.getOperand().fracToDec());
		} catch (MathException me) {
			handleException(me, result);
			return result;
		}

		return result;
	}

	@Override
	public Number log(Number arg, MathContext dummy) {
		Z80Number result = new Z80Number(arg);

		if (!result.isRealOrFrac())
			return result;

		try {
			MathPack.fplog(result.getOperand().fracToDec());
		} catch (MathException me) {
			handleException(me, result);
			return result;
		}

		return result;
	}

	@Override
	public Number abs(Number arg, MathContext dummy) {
		Z80Number result = new Z80Number(arg);

		if (!result.isRealOrFrac())
			return result;

		// fpabs here and fpnegate in negative are called without a MathException handler, so only
		// the flag check comes before them.
		MathPack.fpabs(result.getOperand());
		return result;
	}

	@Override
	public Number power(Number left, Number right, MathContext dummy) {
		Z80Number lhs = new Z80Number(left);
		Z80Number rhs = new Z80Number(right);

		if (!lhs.isRealOrFrac())
			return lhs;
		else if (!rhs.isRealOrFrac())
			return rhs;

		try {
			// Same pattern as add, with chkFracfpytox given the lhs and rhs operands; lhs is
			// returned.
			MathPack.chkFracfpytox(lhs.getOperand(), rhs.getOperand());
		} catch (MathException me) {
			handleException(me, lhs);
		}

		return lhs;
	}

	@Override
	public Number negative(Number n, MathContext dummy) {
		Z80Number result = new Z80Number(n);

		if (!result.isRealOrFrac())
			return result;

		MathPack.fpnegate(result.getOperand());
		return result;
	}

	@Override
	public Number pi(final MathContext dummy) {
		return new Z80Number(MathPack.fpPI());
	}

	@Override
	public Number e(final MathContext dummy) {
		// Built directly from a fixed Operand rather than from a MathPack routine as pi is, so
		// each call returns a new number with the same value.
		return new Z80Number(new Operand(0, 0, 27182818284590L));
	}

	@Override
	public Number tenToX(Number n, MathContext dummy) {
		Z80Number result = new Z80Number(n);
		if (!result.isRealOrFrac())
			return result;

		try {
			MathPack.fptenx(result.getOperand().fracToDec());
		} catch (MathException me) {
			handleException(me, result);
			return result;
		}

		return result;

	}

	@Override
	public Number inverse(Number arg, MathContext dummy) {

		Z80Number result = new Z80Number(arg);

		if (!result.isRealOrFrac())
			return result;
		try {
			// A MathException whose text is DIVIDE BY 0 marks the copy both infinite and NaN.
			MathPack.chkFracfprecip(result.getOperand());

		} catch (MathException me) {
			handleException(me, result);
			return result;
		}

		return result;

	}

	@Override
	public Number square(Number n, MathContext dummy) {
		Z80Number result = new Z80Number(n);
		if (!result.isRealOrFrac())
			return result;

		try {
			MathPack.chkFracfpsquare(result.getOperand());

		} catch (MathException me) {
			handleException(me, result);
			return result;
		}

		return result;

	}

	@Override
	public Number acosh(Number n, MathContext dummy) {
		Z80Number result = new Z80Number(n);
		if (!result.isRealOrFrac())
			return result;

		try {

			// Here the catch falls through to the single return, which gives the same flagged
			// result as the early return used by the earlier functions.
			MathPack.fpacosh(result.getOperand().fracToDec());
		} catch (MathException me) {
			handleException(me, result);
		}

		return result;
	}

	@Override
	public Number asinh(Number n, MathContext dummy) {
		Z80Number result = new Z80Number(n);
		if (!result.isRealOrFrac())
			return result;

		try {

			MathPack.fpasinh(result.getOperand().fracToDec());
		} catch (MathException me) {
			handleException(me, result);
		}

		return result;
	}

	@Override
	public Number atanh(Number n, MathContext dummy) {
		Z80Number result = new Z80Number(n);
		if (!result.isRealOrFrac())
			return result;

		try {

			MathPack.fpatanh(result.getOperand().fracToDec());
		} catch (MathException me) {
			handleException(me, result);
		}

		return result;
	}

	/**
	 * 
	 * Helper function to handle a MathException.
	 * 
	 * @param me
	 *            The mathexception.
	 * @param result
	 *            The number to mark as NaN or infinite.
	 * 
	 */
	private static void handleException(MathException me, Z80Number result) {
		// Delegates so that the flag rules stay on Z80Number; result is changed in place and
		// nothing is returned.
		result.handleException(me);
	}

}
