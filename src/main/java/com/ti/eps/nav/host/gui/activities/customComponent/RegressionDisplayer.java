package com.ti.eps.nav.host.gui.activities.customComponent;

import com.ti.education.nspirejdk.NspireJDK;
import com.ti.education.nspirejdk.activity.model.IParticipant;
import com.ti.education.nspirejdk.math.TIMathException;
import com.ti.eps.calc.java.math.equation.Equation;
import com.ti.eps.calc.nspire.NspireUserEquation;
import com.ti.eps.nav.host.gui.activities.ActivityGrapherStrings;
import com.ti.eps.nav.host.gui.activities.PlotOption;
import com.ti.eps.nav.host.gui.activities.UserEquation;
import com.ti.eps.nav.host.gui.activities.grapher.Grapher;
import com.ti.eps.nav.host.gui.activities.grapher.GrapherTransformations;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A {@link CustomComponentDataDisplayer} that displays a regression line of User Data defined by a {@link RegressionAlgorithm}.
 * 
 */
public class RegressionDisplayer extends CustomComponentDataDisplayer
{
	private static final String REGRESSION_EQUATION_PREFIX = "r(x)=";

	private static final Logger LOGGER = Logger.getLogger(RegressionDisplayer.class.getSimpleName());
	/** The algorithm */
	private RegressionAlgorithm regressionAlgorithm;
	/** The regression equation */

	private UserEquation regressionEquation;

	/** Our shape */
	private Shape shape;

	/** Our Plot option */
	private PlotOption plotOption;

	/**
	 * Placeholder participant used only to build the regression UserEquation, which needs an
	 * owner.
	 */
	private static final IParticipant DUMMY = new IParticipant() {
		@Override
		public String getDisplayID()
		{
			return "DUMMY";
		}

		public int compareTo(Object o)
		{
			return -1;
		}

		@Override
		public String getDisplayableName()
		{
			return getDisplayID();
		}

		@Override
		public boolean isTeacher()
		{
			return false;
		}
	};

	/**
	 * Creates a displayer that uses the given algorithm to get the regression.
	 * 
	 * @param regressionAlgorithm
	 *          the algorithm
	 */

	public RegressionDisplayer(RegressionAlgorithm regressionAlgorithm)
	{
		this.regressionAlgorithm = regressionAlgorithm;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void paintComponent(Grapher grapher, Graphics2D g2d, GrapherTransformations t,
			CustomComponentDataSelector customComponentDataSelector)
	{
		// get the regression line from the provided strategy
		regressionEquation = getRegressionEquation(regressionAlgorithm.getRegression(customComponentDataSelector, plotOption));
		drawEquationLine(regressionEquation, grapher, g2d);
	}

	/**
	 * Builds a user equation from the expanded regression; the unexpanded text is used if expanding fails.
	 * 
	 * @param regression
	 * @return the regression equation
	 */
	public UserEquation getRegressionEquation(Regression regression)
	{
		UserEquation regressionEquation = null;
		// Unicode minus signs are replaced by ASCII '-' both before evaluation and on the result,
		// so the math engine and NspireUserEquation receive plain text.
		String resultEquation = regression.getStringRepresentation().replace('\u2212', '-');
		String simplifiedEquation = resultEquation;
		try {
			// If expand fails, the exception is logged and the unexpanded text is used instead.
			simplifiedEquation = NspireJDK.getMathEngine().eval("expand(" + resultEquation + "," + "x" + ")");
		} catch (TIMathException tome) {
			LOGGER.log(Level.SEVERE, tome.getMessage(), tome);
		}
		String userEquationString = simplifiedEquation.replace('\u2212', '-');
		// The placeholder equation "0" is immediately replaced by the regression as the target
		// equation.
		regressionEquation = new UserEquation(DUMMY, "Y=", new Equation("0"));
		regressionEquation.setTargetEquation(new NspireUserEquation(userEquationString));
		return regressionEquation;
	}

	/**
	 * Draw the equation line.
	 * 
	 * @param equation
	 * @param grapher
	 * @param graphics2d
	 */
	private void drawEquationLine(UserEquation equation, Grapher grapher, Graphics2D graphics2d)
	{
		// Drawing uses a copy of the graphics context so colour, stroke and antialiasing changes
		// do not leak to the caller's context.
		Graphics2D g = (Graphics2D) graphics2d.create();

		g.setColor(getColor());
		g.setStroke(new BasicStroke(3));
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		// The shape is stored so getShape returns whatever was last painted; it is null before the
		// first paint.
		shape = grapher.getShapeFromEquation(equation);
		g.draw(shape);
		g.dispose();

	}

	/**
	 * @return the shape of the regression
	 */
	@Override
	public Shape getShape()
	{
		return shape;
	}

	/**
	 * Get a HTML representation of the regression.
	 * 
	 * @return a string
	 */
	@Override
	public String getAsHtml()
	{
		// Empty until the first paint has produced an equation.
		if (regressionEquation == null) {
			return "";
		}

		return regressionAlgorithm.getTitleHTML() + regressionEquation.getAsHtml();
	}

	/**
	 * Get a 2D Editor line representation of the regression.
	 * 
	 * @return a string {@inheritDoc}
	 */
	@Override
	public String getAs2DEditorLine()
	{
		String plotPrefix = "";

		// Prefix the line with the plot name when a plot option is set
		if (plotOption != null) {
			plotPrefix = ActivityGrapherStrings.lookupMessage("activities.plotChooser.plot.text") + " ";
			// The displayed index is the plot ID minus one.
			Integer plotIndex = new Integer(plotOption.getPlotID() - 1);
			plotPrefix += plotIndex.toString() + ": ";
		}

		// Unlike getAsHtml, this assumes a paint has already set regressionEquation; before that
		// it throws NullPointerException.
		return "\\0el {" + plotPrefix + REGRESSION_EQUATION_PREFIX + regressionEquation.getAsString() + "}" + '\n';
	}

	/**
	 * Set the plot option.
	 * 
	 * @param plotOption
	 */
	public void setPlotOption(PlotOption plotOption)
	{
		this.plotOption = plotOption;
	}

	/**
	 * Get the plot option.
	 * 
	 * @return the plot option
	 */
	public PlotOption getPlotOption()
	{
		return plotOption;
	}
}
