package com.ti.eps.nav.host.gui.activities.customComponent;

import com.ti.eps.nav.host.gui.activities.PlotOption;
import com.ti.eps.nav.host.gui.activities.UserData;
import com.ti.eps.nav.host.gui.activities.UserPoint;
import com.ti.eps.nav.host.gui.activities.UserTuple;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The most popular {@link RegressionAlgorithm} for linear data. All X,Y pairs receive equal weight.
 * 
 */
public class LinearLeastSquaresRegression implements RegressionAlgorithm
{
	private static final Logger LOGGER = Logger.getLogger(LinearLeastSquaresRegression.class.getSimpleName());

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Regression getRegression(CustomComponentDataSelector customComponentDataSelector, PlotOption plotOption)
	{
		int n = 0;
		double sumX = 0, sumY = 0, sumXY = 0, sumXX = 0, x = 0, y = 0;

		Integer columnX = new Integer(0);
		Integer columnY = new Integer(1);

		if (plotOption != null) {
			// Plot coordinates are shifted by one before indexing the tuple, so coordinate 0 reads
			// tuple column 1; without a plot option columns 0 and 1 are used unshifted.
			columnX = new Integer(plotOption.getPlotGroup().getCoords()[0]).intValue() + 1;
			columnY = new Integer(plotOption.getPlotGroup().getCoords()[1]).intValue() + 1;
		}

		List<UserData> userData = customComponentDataSelector.getUserData();
		if (userData != null && userData.size() > 0) {
			for (UserData ud : userData) {
				x = 0;
				y = 0;
				if (ud instanceof UserTuple) {
					UserTuple tuple = (UserTuple) ud;
					// Points marked as not entered by a user are skipped and do not count toward
					// n.
					if (isNonUserPoint(tuple))
						continue;
					x = (tuple.getValue(columnX.intValue())).doubleValue();
					y = (tuple.getValue(columnY.intValue())).doubleValue();

					// A pair with NaN in either coordinate is dropped entirely, so the sums and n
					// stay consistent with each other.
					if (!(Double.isNaN(x) || Double.isNaN(y))) {
						sumX = sumX + x;
						sumY = sumY + y;
						sumXY = sumXY + (x * y);
						sumXX = sumXX + (x * x);
						n += 1;
					}
				}
			}

			// An empty or missing list gives "Invalid Equation", while a list whose entries were all
			// skipped gives "NO POINTS".
			if (n > 0) {
				return getMyRegressionLine(n, sumX, sumY, sumXY, sumXX);
			} else {
				return new Regression("NO POINTS");
			}

		} else {
			return new Regression("Invalid Equation");
		}

	}

	/**
	 * @param tuple
	 * @return whether the tuple is a point that was not entered by a user
	 */
	private boolean isNonUserPoint(UserTuple tuple)
	{
		if (tuple instanceof UserPoint)
			return ((UserPoint) tuple).isNonUserPoint();
		else
			return false;
	}

	/**
	 * Computes the least-squares line from the accumulated sums.
	 * 
	 * @param n
	 * @param sumX
	 * @param sumY
	 * @param sumXY
	 * @param sumXX
	 * @return the regression of the form ax+b
	 */
	private Regression getMyRegressionLine(int n, double sumX, double sumY, double sumXY, double sumXX)
	{
		String equationString;

		// y = ax+b
		double a = 0.0;
		double b = 0.0;
		double denominator;

		// this is a healthy check to avoid a divide by zero
		denominator = (n * sumXX) - (sumX * sumX);
		// A zero denominator arises when all x values are equal or there is one point; it is
		// replaced by a tiny value, which yields a very steep slope rather than an exception.
		if (denominator == 0)
			denominator = 0.00001;
		a = ((n * sumXY) - (sumX * sumY)) / denominator;
		// Intercept from the means: b = (sumY - a*sumX)/n. Example: points (1,2),(2,4) give
		// denominator 2*5-9=1, a=(2*10-3*6)/1=2, b=(6-6)/2=0.
		b = (sumY - (a * sumX)) / n;
		DecimalFormat decimalformatter = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
		try {
			// Rounds to two decimals through text with US symbols, which Double reads; should the
			// parse fail, the unrounded values are kept and logged.
			b = Double.valueOf(decimalformatter.format(b));
			a = Double.valueOf(decimalformatter.format(a));
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "++++REGRESSION EXCEPTION" + e.getMessage(), e);
			LOGGER.info("++++   +++++++    ++++++");
			LOGGER.log(Level.SEVERE, "Numbers were " + b + " and " + a);
		}
		// A negative b produces text like "2.0x+-1.5", which is passed on to expand() for
		// simplification.
		equationString = a + "x+" + b;

		return new Regression(equationString);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getTitleHTML()
	{
		return "<b>Least-Squares Regression.</b><br>";
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Regression getRegression(CustomComponentDataSelector customComponentDataSelector)
	{
		return null;
	}
}
