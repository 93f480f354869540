package com.ti.eps.nav.host.gui.activities.customComponent;

import com.ti.eps.nav.host.gui.activities.PlotOption;

/**
 * Fits an equation to user data.
 */
public interface RegressionAlgorithm {

	/**
	 * @param customComponentDataSelector picks the data
	 * @param plotOption the plot whose coordinates are fitted, or null for the first two
	 * @return the fitted equation
	 */
	Regression getRegression(CustomComponentDataSelector customComponentDataSelector, PlotOption plotOption);

	/**
	 * @param customComponentDataSelector picks the data
	 * @return the fitted equation
	 */
	Regression getRegression(CustomComponentDataSelector customComponentDataSelector);

	/**
	 * @return the algorithm's name as HTML, for tool tips
	 */
	String getTitleHTML();
}
