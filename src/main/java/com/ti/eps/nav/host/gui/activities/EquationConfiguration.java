/*
 * Holds the teacher-side settings for an equation activity: how many equations each student gets,
 * how those equations are seeded, the preview, resubmit and background-image flags, and the graph
 * window that students see. Each setter stores a value only when it differs from the current one
 * and then notifies listeners through the inherited fireActivityConfigurationChanged. The count,
 * flag and seeding setters pass DEVICE_INFORMATION_CHANGE, while the window, axis and label
 * setters use the no-argument form. Seed equations live in a list that is padded with blanks on
 * demand, guarded by synchronizing on that list, and getValidSeedEquations turns the seeding type
 * into the array that is handed out. setToDefault resets everything, while startActivity copies
 * the graph window from the shared WindowSettings.
 */
package com.ti.eps.nav.host.gui.activities;

import com.ti.eps.calc.TiCalc;
import com.ti.eps.calc.dbus.DBUSDeviceCode;
import com.ti.eps.calc.math.equation.EquationHandler;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

public class EquationConfiguration extends Configuration {
	/**
	 * Caps both the default per-student maximum and the seed list's initial capacity; host seeding
	 * also wraps its slot index to 0 once it would reach this value.
	 */
	private static final int MAX_NUM_SEED_EQUATIONS = 10;

	/**
	 * The three seeding constants are the only values setSeedingType accepts; the field starts at
	 * 0, so a fresh object seeds from the device until setToDefault switches it to blanks.
	 */
	public static final int SEEDING_FROM_DEVICE = 0;

	public static final int SEEDING_FROM_BLANKS = 1;

	public static final int SEEDING_FROM_HOST = 2;
	/**
	 * Stored and returned as is; nothing in this class reads it.
	 */
	private String version = "1.0";

	/**
	 * Blank equation for seeding.
	 */
	private final EquationHandler BLANK_EQUATION;

	/**
	 * Minimum number of equations assigned to a student.
	 */
	private final int minNumEquationsPerStudent = 1;

	/**
	 * Maximum number of equations assigned to a student.
	 */
	private int maxNumEquationsPerStudent = MAX_NUM_SEED_EQUATIONS;

	/**
	 * Number of equations assigned to a student.
	 */
	private int numEquationsPerStudent;

	private boolean isAllowPreview;

	private boolean isResubmitEquations;

	private boolean isSendBackgroundImage;

	/**
	 * Held by reference with no copy and no change event, unlike the isSendBackgroundImage flag
	 * beside it.
	 */
	private byte[] backgroundImage;

	private int seedingType;

	/**
	 * Raw list of EquationHandler; getSeedEquations hands out this same object, and setToDefault
	 * replaces it, so a caller still holding the old list no longer sees later seeds.
	 */
	private List equations = new ArrayList(MAX_NUM_SEED_EQUATIONS);

	private boolean isAxisOn;
	private boolean isGridOn;
	private boolean isShowLabel;

	private String xLabel;
	private String yLabel;

	/**
	 * The window bounds and scales start at 0.0 until setToDefault or initializeSettings fills
	 * them.
	 */
	private double minX;
	private double maxX;
	private double minY;
	private double maxY;
	private double xscl;
	private double yscl;

	public EquationConfiguration() {
		this(null);
	}

	public EquationConfiguration(ActivityConfiguration actConfig) {
		super(actConfig);

		// One blank handler built from an empty reader; the same instance fills every padded seed
		// slot and every entry of a blank-seeded array.
		BLANK_EQUATION = TiCalc.newEquationHandler(DBUSDeviceCode.JAVA, new StringReader(new String("")));
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
	
	@Override
	public void startActivity() {
		initializeSettings();
	}

	void initializeSettings() {
		initializeSettings(true);
	}

	void initializeSettings(boolean bDefaults) {
		// Reaches the window settings through the activity data's configuration, so an activity
		// configuration must already be attached; the bDefaults argument does not change what is
		// copied.
		WindowSettings windowSettings = getActivityConfiguration().getActivityData().getActivityConfiguration().getWindowSettings();

		try {
			// The adjusting flag brackets the copy, and the finally block clears it even when a
			// getter or setter throws midway.
			windowSettings.setAdjusting(true);

			setMinX(windowSettings.getXMin());
			setMaxX(windowSettings.getXMax());
			setMinY(windowSettings.getYMin());
			setMaxY(windowSettings.getYMax());
			setXScl(windowSettings.getXScl());
			setYScl(windowSettings.getYScl());
			setXLabel(windowSettings.getXLabel());
			setYLabel(windowSettings.getYLabel());
			setAxisOn(windowSettings.isAxesOn());
			setGridOn(windowSettings.isGridOn());
			setShowingLabels(windowSettings.isShowingLabels());
		} finally {
			windowSettings.setAdjusting(false);
		}
	}

	@Override
	public void setToDefault() {
		// With the maximum at 10, the following count of 4 passes the 1..10 check; had a lower
		// maximum been left in place, that call would throw instead.
		setMaxNumEquationsPerStudent(MAX_NUM_SEED_EQUATIONS); // set this first
		// since it modifies numEquationsPerStudent
		setNumEquationsPerStudent(4);
		setAllowPreview(true);
		setResubmitEquations(false);
		setSendBackgroundImage(false);
		setSeedingType(SEEDING_FROM_BLANKS);
		setAxisOn(true);
		setGridOn(false);
		setShowingLabels(true);
		setXLabel("");
		setYLabel("");

		// A fresh list drops all earlier seeds; later lookups pad it with blanks again.
		equations = new ArrayList(MAX_NUM_SEED_EQUATIONS);
		setMinX(-10);
		setMaxX(10);
		setMinY(-10);
		setMaxY(10);
		setXScl(1);
		setYScl(1);
	}

	public int getNumEquationsPerStudent() {
		return numEquationsPerStudent;
	}

	public void setNumEquationsPerStudent(int numEquationsPerStudent) {
		// Range checks run only when the value differs, so re-setting the current value never
		// throws; a new value outside
		// getMinNumEquationsPerStudent()..getMaxNumEquationsPerStudent(), for example 0 or 11 with
		// the default bounds, raises IllegalArgumentException.
		if (numEquationsPerStudent != this.numEquationsPerStudent) {
			if (numEquationsPerStudent < getMinNumEquationsPerStudent())
				throw new IllegalArgumentException();

			if (numEquationsPerStudent > getMaxNumEquationsPerStudent())
				throw new IllegalArgumentException();

			this.numEquationsPerStudent = numEquationsPerStudent;
			fireActivityConfigurationChanged(ActivityConfigurationEvent.EventType.DEVICE_INFORMATION_CHANGE);
		}
	}

	public int getMinNumEquationsPerStudent() {
		return minNumEquationsPerStudent;
	}

	public int getMaxNumEquationsPerStudent() {
		return maxNumEquationsPerStudent;
	}

	public void setMaxNumEquationsPerStudent(int maxNumEquationsPerStudent) {
		// The maximum itself is not range checked; lowering it, say from 10 to 3 while the count
		// is 4, pulls the count down to 3 through the setter, which fires its own change event.
		this.maxNumEquationsPerStudent = maxNumEquationsPerStudent;

		// ensure that numEquationsPerStudent is less than or equal to max.
		if (getNumEquationsPerStudent() > maxNumEquationsPerStudent)
			setNumEquationsPerStudent(maxNumEquationsPerStudent);
	}

	public boolean isAllowPreview() {
		return isAllowPreview;
	}

	public void setAllowPreview(boolean isAllowPreview) {
		if (isAllowPreview != this.isAllowPreview) {
			this.isAllowPreview = isAllowPreview;
			fireActivityConfigurationChanged(ActivityConfigurationEvent.EventType.DEVICE_INFORMATION_CHANGE);
		}
	}

	public boolean isResubmitEquations() {
		return isResubmitEquations;
	}

	public void setResubmitEquations(boolean isResubmitEquations) {
		if (isResubmitEquations != this.isResubmitEquations) {
			this.isResubmitEquations = isResubmitEquations;
			fireActivityConfigurationChanged(ActivityConfigurationEvent.EventType.DEVICE_INFORMATION_CHANGE);
		}
	}

	public boolean isSendBackgroundImage() {
		return isSendBackgroundImage;
	}

	public void setSendBackgroundImage(boolean isSendBackgroundImage) {
		if (isSendBackgroundImage != this.isSendBackgroundImage) {
			this.isSendBackgroundImage = isSendBackgroundImage;
			fireActivityConfigurationChanged(ActivityConfigurationEvent.EventType.DEVICE_INFORMATION_CHANGE);
		}
	}

	public void setBackgroundImage(byte[] backgroundImg) {
		this.backgroundImage = backgroundImg;
	}

	public byte[] getBackgroundImage() {
		return this.backgroundImage;
	}

	public int getSeedingType() {
		return seedingType;
	}

	public void setSeedingType(int seedingType) {
		// An unchanged value returns before validation; any value other than the three seeding
		// constants throws before the field is touched.
		if (seedingType != this.seedingType) {
			switch (seedingType) {
			case SEEDING_FROM_DEVICE:
			case SEEDING_FROM_BLANKS:
			case SEEDING_FROM_HOST:
				break;
			default:
				throw new IllegalArgumentException();
			}

			this.seedingType = seedingType;
			fireActivityConfigurationChanged(ActivityConfigurationEvent.EventType.DEVICE_INFORMATION_CHANGE);
		}
	}

	/**
	 * Returns the seed equation at the specified index. If no equation has been
	 * set up to that index, the list is first filled with blank equations.
	 * 
	 * @return an equation handler
	 */
	public EquationHandler getSeedEquation(int index) {
		// Padding makes any index of 0 or more valid; a negative index adds nothing and the get
		// fails with IndexOutOfBoundsException.
		ensureSeedEquationCapacity(index);
		return (EquationHandler) equations.get(index);
	}

	/**
	 * Sets the seed equation at the specified index. If previous seed equations
	 * have not been set, then we fill in equations up to the specified index
	 * with blanks.
	 */
	public void setSeedEquation(int index, EquationHandler equationHandler) {
		// Holding the list lock across padding and set keeps another thread from resizing the list
		// between the two; the event fires after the lock is released.
		synchronized (equations) {
			ensureSeedEquationCapacity(index);
			equations.set(index, equationHandler);
		}
		fireActivityConfigurationChanged(ActivityConfigurationEvent.EventType.DEVICE_INFORMATION_CHANGE);
	}

	private void ensureSeedEquationCapacity(int index) {
		synchronized (equations) {
			// Appends blanks from the current size up to and including index, so with size 2 and
			// index 4 slots 2, 3 and 4 are added and the size becomes 5.
			for (int i = equations.size(); i <= index; i++)
				equations.add(BLANK_EQUATION);
		}
	}

	/**
	 * @return the list of seed equations
	 */
	public List getSeedEquations() {
		return equations;
	}

	/**
	 * @return the seed equations for the current seeding type
	 */
	public EquationHandler[] getValidSeedEquations() {
		switch (getSeedingType()) {
		case SEEDING_FROM_DEVICE:
			// Device seeding hands out no equations at all.
			return new EquationHandler[] {};

		case SEEDING_FROM_BLANKS: {
			// With 4 equations per student this returns four references to the single blank
			// handler.
			EquationHandler[] equationHandlers = new EquationHandler[getNumEquationsPerStudent()];
			for (int i = 0; i < getNumEquationsPerStudent(); i++) {
				equationHandlers[i] = BLANK_EQUATION;
			}
			return equationHandlers;
		}

		case SEEDING_FROM_HOST: {
			EquationHandler[] equations = new EquationHandler[getNumEquationsPerStudent()];
			for (int i = 0; i < getNumEquationsPerStudent(); i++) {
				// Host seeding reads list slots starting at 1, so student equation i comes from
				// slot i + 1; an index past MAX_NUM_SEED_EQUATIONS - 1 wraps to slot 0. With 4
				// equations per student, slots 1, 2, 3 and 4 are used; slots not yet set are
				// padded with blanks.
				int eqIndex = i + 1 > MAX_NUM_SEED_EQUATIONS - 1 ? 0 : i + 1;
				// Reads through getSeedEquation, so requesting a slot pads the stored list as a
				// side effect.
				equations[i] = getSeedEquation(eqIndex);
			}

			return equations;
		}

		default:
			// Reached only if seedingType holds a value that setSeedingType would reject.
			throw new RuntimeException("Illegal seeding type");
		}
	}

	public void setAxisOn(boolean isAxisOn) {
		if (isAxisOn != this.isAxisOn) {
			this.isAxisOn = isAxisOn;

			fireActivityConfigurationChanged();
		}
	}

	public boolean isAxisOn() {
		return isAxisOn;
	}

	public void setGridOn(boolean isGridOn) {
		if (isGridOn != this.isGridOn) {
			this.isGridOn = isGridOn;

			fireActivityConfigurationChanged();
		}
	}

	public boolean isGridOn() {
		return isGridOn;
	}

	/**
	 * @return the show label flag
	 */
	public boolean isShowingLabels() {
		return isShowLabel;
	}

	public void setShowingLabels(boolean isShowLabel) {
		if (isShowLabel != this.isShowLabel) {
			this.isShowLabel = isShowLabel;

			fireActivityConfigurationChanged();
		}
	}

	/**
	 * @return the X-axis Label
	 */
	public String getXLabel() {
		return xLabel;
	}

	public void setXLabel(String label) {
		// Values are compared after trimming, so "  x " against a stored "x" fires nothing; null
		// is stored as null and fires on every call.
		if (label == null || !label.trim().equals(xLabel)) {
			xLabel = label == null ? null : label.trim();

			fireActivityConfigurationChanged();
		}
	}

	/**
	 * @return the Y-axis Label
	 */
	public String getYLabel() {
		return yLabel;
	}

	public void setYLabel(String label) {
		if (label == null || !label.trim().equals(yLabel)) {
			yLabel = label == null ? null : label.trim();

			fireActivityConfigurationChanged();
		}
	}

	public void setMinX(double xmin) {
		// Plain != comparison: NaN never equals itself, so it is stored and fires on every call,
		// while 0.0 and -0.0 compare equal, so switching between them stores nothing.
		if (xmin != minX) {
			minX = xmin;
			fireActivityConfigurationChanged();
		}
	}

	public double getMinX() {
		return minX;
	}

	public void setMaxX(double xmax) {
		if (xmax != maxX) {
			maxX = xmax;
			fireActivityConfigurationChanged();
		}
	}

	public double getMaxX() {
		return maxX;
	}

	public void setMinY(double ymin) {
		if (ymin != minY) {
			minY = ymin;
			fireActivityConfigurationChanged();
		}
	}

	public double getMinY() {
		return minY;
	}

	public void setMaxY(double ymax) {
		if (ymax != maxY) {
			maxY = ymax;
			fireActivityConfigurationChanged();
		}
	}

	public double getMaxY() {
		return maxY;
	}

	public void setXScl(double xscl) {
		if (xscl != this.xscl) {
			this.xscl = xscl;
			fireActivityConfigurationChanged();
		}
	}

	public double getXScl() {
		return xscl;
	}

	public void setYScl(double yscl) {
		if (yscl != this.yscl) {
			this.yscl = yscl;
			fireActivityConfigurationChanged();
		}
	}

	public double getYScl() {
		return yscl;
	}
}
