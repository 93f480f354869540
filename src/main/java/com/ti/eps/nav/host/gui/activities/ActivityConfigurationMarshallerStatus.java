package com.ti.eps.nav.host.gui.activities;

import com.ti.eps.calc.math.equation.EquationHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * <p> This class is the status of the ActivityConfigurationMarshaller class.
 */
public class ActivityConfigurationMarshallerStatus {
	// LOGGER
	private static final Logger log = Logger.getLogger(ActivityConfigurationMarshallerStatus.class.getName());

	/** Marshall success flag. */
	private boolean success                 = true;

	/** Exception associated with parsing files. */
	private Exception exception             = null;

	/** Old number of equations loaded from file. */
	private int oldNumEquations             = -1;

	/** New number of equations loaded from file. */
	private int newNumEquations             = -1;

	/** Equations in file that are not supported. */
	private List unsupportedEquations       = new ArrayList();

	/** Warning flag. */
	private boolean warning                 = false;

	/**
	 * Set the marshall success flag.
	 *
	 * @param success marshall success flag
	 */
	void setSuccess(boolean success) {
		log.log(Level.FINE, "setSuccess = " + success);

		this.success = success;
	}

	/**
	 * Get the marshall success flag.
	 *
	 * @return the marshall success flag
	 */
	public boolean getSuccess() {
		return success;
	}

	/**
	 * Set the exception associated with parsing files.
	 *
	 * @param exception exception associated with parsing files
	 */
	void setException(Exception exception) {
		log.log(Level.FINE, "Exception parsing act file", exception);

		this.exception = exception;
		// A parse exception always marks the marshall as failed and raises the warning flag.
		setSuccess(false);
		setWarning(true);
	}

	/**
	 * Get the exception associated with parsing files.
	 *
	 * @return the exception associated with parsing files
	 */
	public Exception getException() {
		return exception;
	}

	/**
	 * Set the old and new number of equations loaded from file.
	 *
	 * @param oldNumEquations Old number of equations loaded from file.
	 * @param newNumEquations new number of equations loaded from file.
	 */
	void setNumEquations(int oldNumEquations, int newNumEquations) {
		log.log(Level.FINE, "Old num equations = " + oldNumEquations + " New num equations = " + newNumEquations);

		this.oldNumEquations = oldNumEquations;
		this.newNumEquations = newNumEquations;
		// Warning is sticky here: it stays on once set, and is raised when fewer equations remain
		// than were in the file, e.g. old 5, new 3 gives a warning while old 3, new 5 does not.
		warning = warning || newNumEquations < oldNumEquations;
	}

	/**
	 * Get the old number of equations loaded from file.
	 *
	 * @return the old number of equations loaded from file
	 */
	public int getOldNumEquations() {
		return oldNumEquations;
	}

	/**
	 * Get the new number of equations loaded from file.
	 *
	 * @return the new number of equations loaded from file
	 */
	public int getNewNumEquations() {
		return newNumEquations;
	}

	/**
	 * Add an unsupported equation.  These will be pushed to the front of the
	 * array.
	 *
	 * @param eq unsupported equation
	 */
	void addUnsupportedEquation(EquationHandler eq) {
		// Logging must not stop the equation from being recorded, so a failure building its string
		// is swallowed and a bare message is logged instead.
		try {
			log.log(Level.FINE, "Unsupported equation = " + eq.getAsString());
		} catch (Exception e) {
			log.log(Level.FINE, "Unsupported equation = ");
		}

		// Inserting at index 0 keeps the list in reverse order of arrival, so the most recently
		// added equation comes first.
		unsupportedEquations.add(0, eq);
		setWarning(true);
	}

	/**
	 * Get unsupported equations.
	 *
	 * @return the unsupported equations
	 */
	public List getUnsupportedEquations() {
		// The live list is returned, so callers that change it change this status.
		return unsupportedEquations;
	}

	/**
	 * Check if there are unsupported equations in file.
	 *
	 * @return TRUE if there are unsupported equations in file, FALSE otherwise
	 */
	public boolean hasUnsupportedEquations() {
		return unsupportedEquations.size() > 0;
	}

	/**
	 * Check if any equations were removed.
	 *
	 * @return TRUE if any equations were removed, FALSE otherwise
	 */
	public boolean hasRemovedEquations() {
		// Both counts start at -1, so this is false until setNumEquations is called.
		return newNumEquations < oldNumEquations;
	}

	/**
	 * Check if any warnings exist.
	 *
	 * @return TRUE if any warnings exist, FALSE otherwise
	 */
	public boolean hasWarning() {
		return warning;
	}

	/**
	 * Set the warning flag.
	 *
	 * @param warning warning flag
	 */
	private void setWarning(boolean warning) {
		log.log(Level.FINE, "setWarning = " + warning);

		this.warning = warning;
	}
}
