package com.ti.eps.nav.host.gui.activities.numberline;

import com.ti.eps.calc.math.equation.FractionEquationIterator;

/**
 * An answer placed on a number line: a point or an equation.
 *
 * @param <T> the kind of answer, which answers are ordered against
 */
public interface NumberlineData<T> extends Comparable<T> {

	/**
	 * @return whether the answer holds nothing
	 */
	boolean isEmpty();

	/**
	 * @return the answer as fraction markup, for drawing with stacked fractions
	 */
	FractionEquationIterator fractionIterator();
}
