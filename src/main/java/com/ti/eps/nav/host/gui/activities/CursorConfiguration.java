package com.ti.eps.nav.host.gui.activities;

import java.util.logging.Logger;

/**
 * This object provides the configuration settings specific to a Cursor
 * Activity. The various basic configuration settings are managed by the 
 * superclass, Configuration.
 */
public class CursorConfiguration extends Configuration {
    /**
     * Logger for this class; no call in this class uses it.
     */
    private final static Logger LOG =
        Logger.getLogger(CursorConfiguration.class.getName());
    
    /** The version of the format for this object type */
    private String version = "1.0";
    
    /**
     * Divisor for step-size arithmetic. It splits a maximum step into slider increments and a
     * window range into a fallback step.
     */
    private static final int STEP_SIZE_INCREMENTS = 10;
    
    /** List names this activity may collect */
    private final String[] validXListNames = {"X",
        "L1", "L2", "L3", "L4", "L5", "L6"};
    /**
     * The getters below return these arrays themselves, so a caller that writes into them changes
     * this configuration's lists.
     */
    private final String[] validYListNames = {"Y",
        "L1", "L2", "L3", "L4", "L5", "L6"};
    
    /**
     * Inclusive bounds that setNumDropsPerStudent enforces.
     */
    private static final int MIN_DROPS_PER_STUDENT = 0;
    private static final int MAX_DROPS_PER_STUDENT = 10;

    /**
     * Starts at 0, so setting 0 on a fresh object skips the range check and fires no event.
     */
    private int numDropsPerStudent;
    private boolean isViewingCoordPairs;
    private boolean isResubmitPoints = false;
    private boolean isManualSubmission = false;
    
    /** additional configuration settings */
    private boolean isSendBackgroundImage;
    /**
     * Holds the caller's array reference, or null after setToDefault.
     */
    private byte[] backgroundImage;
    private boolean isDependentStepSize = true;
    private double cursorDependentStepSize = 1;
    /**
     * Each String field below is only a text copy of its double. Setting the double does not
     * update it. Only setToDefault and the X/Y step getters' range correction keep the two in
     * step.
     */
    private String cursorDependentStepSizeString =
    		Double.toString(this.cursorDependentStepSize);
    private double cursorStepSizeX = 1;
    private String cursorStepSizeXString =
    		Double.toString(this.cursorStepSizeX);
    private double cursorStepSizeY = 1;
    private String cursorStepSizeYString =
    		Double.toString(this.cursorStepSizeY);
    private boolean isStartAtScreenCenter = true;
    private double cursorStartPositionX = 0;
    private String cursorStartPositionXString =
    		Double.toString(this.cursorStartPositionX);
    private double cursorStartPositionY = 0;
    private String cursorStartPositionYString =
    		Double.toString(this.cursorStartPositionY);

    /** additional window settings */
    private boolean isAxisOn;
    private boolean isGridOn;
    private boolean isShowLabel;
    private String xListName;
    private String xLabel;
    private String yListName;
    private String yLabel;
    private double minX;
    private double maxX;
    private double minY;
    private double maxY;
    private double xscl;
    private double yscl;

    /**
     * Built lazily by getCollectListGroup. Set back to null whenever a list name changes, so the
     * next read rebuilds it with the new names.
     */
    private TupleGroup collectGroup;
    
    /** Constructs an instance of this object for an unspecified ActivityConfiguration */
    public CursorConfiguration() {
        // A null ActivityConfiguration is passed on; startActivity and initializeSettings read
        // through getActivityConfiguration and so need a real one.
        this(null);
    }
    
    /** 
     * Constructs an instance of this object for the specified ActivityConfiguration.
     * 
     * @param activityConfiguration Object to associate with this object
     */
    public CursorConfiguration(ActivityConfiguration activityConfiguration) {
        super(activityConfiguration);
    }
    
    /**
     * Returns the version of the format for this object type.
     * @return String of the format for this particular object type
     */
    public String getVersion() { return version; }
    
    
    /**
     * Sets the version of the format for this object type.
     * @param ver String of the format for this particular object type
     */
    public void setVersion(String ver) { this.version = ver; }
    
    /**
     * Starts or resumes the Cursor TI-Nspire(TM) clicker activity: sets up
     * the collect lists, the plot option and the window settings.
     */
    @Override
    public void startActivity() {
        ActivityData activityData = 
            getActivityConfiguration().getActivityData();
        
        // The collect group must be registered before the plot option below is keyed to the same X
        // and Y list names.
        activityData.getCollectTupleGroups(
                new TupleGroup[] {getCollectListGroup()}, true);
        activityData.getPlotConfiguration().setActiveTupleGroup(
            getCollectListGroup());

        // Plot option slot 0 is the one this activity drives.
        int tuplePlotId = 0;
        PlotOption cursorPlotOption = 
            activityData.getPlotConfiguration().setPlotOption(tuplePlotId,
                    getXListName(), getYListName());
        // The option must be switched on before it is made active, or the active plot draws
        // nothing.
        cursorPlotOption.setOn(true);
        activityData.getPlotConfiguration().setActivePlotOption(cursorPlotOption);
        
        // initializeSettings for this activity
        initializeSettings();
    }
    
    void initializeSettings() {
    	// Always passes true. The overload below does not read the flag.
    	initializeSettings(true);
    }
    
    /**
     * Initializes the activity's window settings to the current host 
     * configuration.
     */
    void initializeSettings(boolean resetToDefaults) {
        // Copies the host window into this activity. List names and cursor settings are left
        // untouched. Each setter fires a change event only if its value differs.
        WindowSettings settings = getActivityConfiguration().getActivityData().getActivityConfiguration().getWindowSettings();
        
        setMinX( settings.getXMin());
        setMaxX( settings.getXMax());
        setMinY( settings.getYMin());
        setMaxY( settings.getYMax());
        setXScl( settings.getXScl());
        setYScl( settings.getYScl());
        setXLabel( settings.getXLabel());
        setYLabel( settings.getYLabel());
        setAxisOn( settings.isAxesOn());
        setGridOn( settings.isGridOn());    
        setShowingLabels( settings.isShowingLabels());
    }

    /**
     * Sets the Cursor TI-Nspire(TM) clicker activity to the default settings.
     */
    @Override
    public void setToDefault() {
        // Must lie within MIN_DROPS_PER_STUDENT..MAX_DROPS_PER_STUDENT, or the setter throws.
        setNumDropsPerStudent(5);
        setViewingCoordPairs(true);
        setResubmitPoints(false);
        setSendBackgroundImage(false);
        setBackgroundImage(null);
        setManualSubmission(false);
        
        // set cursor info
        setDependentCursorStepSize(1);
        // The text copies are written after their doubles so they match what the getters return.
        // The getters may replace an out-of-range value, for example 1 with a window of width 2
        // (maximum 0.5).
        setDependentCursorStepSizeString(Double.toString(getDependentCursorStepSize()));
        setCursorXStepSize(1);
        setCursorXStepSizeString(Double.toString(getCursorXStepSize()));
        setCursorYStepSize(1);
        setCursorYStepSizeString(Double.toString(getCursorYStepSize()));
        // Fires one event for both coordinates. The two string setters that follow fire none.
        setCursorStartPosition(0, 0);
        setCursorStartPositionXString(Double.toString(getCursorStartPositionX()));
        setCursorStartPositionYString(Double.toString(getCursorStartPositionY()));
        
        // set window settings for this activity
        setAxisOn(true);
        setGridOn(false);
        setShowingLabels(true);
        setXLabel("");
        setYLabel("");
        // Changing the list names drops the cached collect group.
        setXListName("X");
        setYListName("Y");
        setMinX(-10);
        setMaxX(10);
        setMinY(-10);
        setMaxY(10);
        setXScl(1);
        setYScl(1);
    }
    
    /**
     * Returns the TupleGroup for lists to collect during this activity
     * @return the collect TupleGroup for lists to collect
     */
    public TupleGroup getCollectListGroup() {   
        // Lazy build from the current X and Y list names. Assigning it through setCollectListGroup
        // also fires an UNSPECIFIED_CHANGE event.
        if (collectGroup == null) {
            setCollectListGroup(getActivityData().getCollectTupleGroup(
                    new TupleGroup(null, new String[] {getXListName(), getYListName()}),
                    true));
        }
        return collectGroup;
    }
    
    /**
     * Sets the collect TupleGroup for lists to collect
     * @param group the collect TupleGroup for lists to collect
     */
    void setCollectListGroup(TupleGroup group) {
        collectGroup = group;
        fireActivityConfigurationChanged(ActivityConfigurationEvent.EventType.UNSPECIFIED_CHANGE);
    }
    
    /**
     * Sets the number of plot drops per device that a
     * user will be able to take during an activity
     * @param numDrops the number of plot drops per device that a
     * user will be able to take
     */
    public void setNumDropsPerStudent(int numDrops) {
        // An unchanged value returns early, with no range check and no event.
        if (numDrops != numDropsPerStudent) {
            // Out-of-range values throw and leave the stored count unchanged. For example, -1 and
            // 11 are both rejected and 10 is accepted.
            if (numDrops < getMinDropsPerStudent()) {
                throw new IllegalArgumentException();
            }
            if (numDrops > getMaxDropsPerStudent()) {
                throw new IllegalArgumentException();
            }
            numDropsPerStudent = numDrops;
            fireActivityConfigurationChanged(ActivityConfigurationEvent.EventType.DEVICE_INFORMATION_CHANGE);
        }
    }
    
    /**
     * Returns the number of plot drops per device that a
     * user will be able to take during an activity
     * @return the number of plot drops per device that a
     * user will be able to take
     */
    public int getNumDropsPerStudent() {
        return numDropsPerStudent;
    }
    
    /**
     * Returns the minimum number of plot drops per device that a
     * user will be able to take during an activity
     * @return the minimum number of plot drops per device that a
     * user will be able to take
     */
    public int getMinDropsPerStudent() {
        return MIN_DROPS_PER_STUDENT;
    }

    /**
     * Returns the maximum number of plot drops per device that a
     * user will be able to take during an activity
     * @return the maximum number of plot drops per device that a
     * user will be able to take
     */
    public int getMaxDropsPerStudent() {
        return MAX_DROPS_PER_STUDENT;
    }

    /**
     * Sets whether the device should view coord pairs underneath
     * the clicker when they are taking points during an activity
     * @param viewPairs whether the device should view coord pairs underneath
     * the clicker when they are taking points
     */
    public void setViewingCoordPairs(boolean viewPairs) {
        if (viewPairs != isViewingCoordPairs) {
            isViewingCoordPairs = viewPairs;
            // Uses the generic change event, not DEVICE_INFORMATION_CHANGE like the other device
            // options.
            fireActivityConfigurationChanged();
        }
    }
    
    /**
     * Returns whether the device should view coord pairs underneath
     * the clicker when they are taking points during an activity
     * @return whether the device should view coord pairs underneath
     * the clicker when they are taking points during an activity
     */
    public boolean isViewingCoordPairs() {
        return isViewingCoordPairs;
    }
    
    /**
     * Sets whether the device should resubmit points that do
     * not match the current plot options on the clicker
     * a plot window setting changes.
     * @param submitPoints boolean value for whether the points
     * should be resubmited if the plot option have changed
     */
    public void setResubmitPoints(boolean submitPoints) {
        if (submitPoints != isResubmitPoints) {
            isResubmitPoints = submitPoints;
            fireActivityConfigurationChanged(ActivityConfigurationEvent.EventType.DEVICE_INFORMATION_CHANGE);
        }
    }
    
    /**
     * Returns whether the device should resubmit points that do
     * not match the current plot options on the clicker
     * a plot window setting changes.
     * @return boolean value for whether the points
     * should be resubmited if the plot option have changed
     */
    public boolean isResubmitPoints() {
        return isResubmitPoints;
    }
    
    /**
     * Sets whether the user can manually submit points (by pressing "enter")
     * instead of having to use the cursor automatically submit points after
     * positioning the cursor
     * @param manualSubmit boolean value for whether the user is required
     * to manually submit points
     */
    public void setManualSubmission(boolean manualSubmit) {
        if (manualSubmit != isManualSubmission) {
            isManualSubmission = manualSubmit;
            fireActivityConfigurationChanged(ActivityConfigurationEvent.EventType.DEVICE_INFORMATION_CHANGE);
        }
    }

    /**
     * Returns whether the user can manually submit points (by pressing "enter")
     * instead of having to use the cursor automatically submit points after
     * positioning the cursor
     * @return boolean value for whether the user is required
     * to manually submit points
     */
    public boolean isManualSubmission() {
        return isManualSubmission;
    }

    public boolean isSendBackgroundImage() {
        return isSendBackgroundImage;
    }

    public void setSendBackgroundImage(boolean isSend) {
        if (isSend != isSendBackgroundImage) {
            isSendBackgroundImage = isSend;
            fireActivityConfigurationChanged(ActivityConfigurationEvent.EventType.DEVICE_INFORMATION_CHANGE);
        }
    }

    /**
     * Fires an event on every call, even when the same array or null is set again.
     */
    public void setBackgroundImage(byte[] image) {
        backgroundImage = image;
        fireActivityConfigurationChanged(ActivityConfigurationEvent.EventType.DEVICE_INFORMATION_CHANGE);
    }

    public byte[] getBackgroundImage() {
        return backgroundImage;
    }

    /**
     * Fires an event on every call, even when the value is unchanged.
     */
    public void setDependentStepSize(boolean isDependent) {
    	isDependentStepSize = isDependent;
        fireActivityConfigurationChanged(ActivityConfigurationEvent.EventType.DEVICE_INFORMATION_CHANGE);
    }

    public boolean isDependentStepSize() {
    	return isDependentStepSize;
    }

    /**
     * Stores the text only. It neither parses it nor updates cursorDependentStepSize.
     */
    public void setDependentCursorStepSizeString(String cursorStepSizeString) {
    	this.cursorDependentStepSizeString = cursorStepSizeString;
    }

    public String getDependentCursorStepSizeString() {
    	return this.cursorDependentStepSizeString;
    }

    /**
     * An equal value returns without checking or firing.
     */
    public void setDependentCursorStepSize(double dependentStepSize) {
        if (dependentStepSize != cursorDependentStepSize) {
        	// Bounds are enforced only when window settings exist. Without them, any value is
        	// stored and may be replaced later by the getter.
        	if (getWindowSettings() != null) {
            if (dependentStepSize < getMinDependentCursorStepSize()) {
                throw new IllegalArgumentException();
            }
            if (dependentStepSize > getMaxDependentCursorStepSize()) {
                throw new IllegalArgumentException();
            }
        	}
        	cursorDependentStepSize = dependentStepSize;
            fireActivityConfigurationChanged(ActivityConfigurationEvent.EventType.DEVICE_INFORMATION_CHANGE);
        }
    }

    public double getDependentCursorStepSize() {
    	// The getter corrects out-of-range values and keeps the correction. For a -10..10 by
    	// -10..10 window the allowed range is 0.001..5, and a stored 7 becomes min(20, 20) / 10 =
    	// 2. This branch reads getWindowSettings without a null check.
    	if ((this.cursorDependentStepSize < getMinDependentCursorStepSize()) ||
    			(this.cursorDependentStepSize > getMaxDependentCursorStepSize())) {
    		this.cursorDependentStepSize = Math.min(getWindowSettings().getXMax() - getWindowSettings().getXMin(), getWindowSettings().getYMax() - getWindowSettings().getYMin()) / STEP_SIZE_INCREMENTS;
    	}
    	
        return this.cursorDependentStepSize;
    }

    public void setCursorXStepSizeString(String cursorStepSizeString) {
    	this.cursorStepSizeXString = cursorStepSizeString;
    }

    public String getCursorXStepSizeString() {
    	return this.cursorStepSizeXString;
    }

    public void setCursorXStepSize(double stepSize) {
    	// An out-of-range stepSize is replaced, when window settings exist, by the fallback and its
    	// text; without them it is stored as given.
    	if ((stepSize < getMinXCursorStepSize()) ||
    			(stepSize > getMaxXCursorStepSize())) {
    		if (getWindowSettings() != null) {
        		// Fallback is one tenth of the window width. For example, xMin -10 and xMax 10
        		// give 2.
        		stepSize = (getWindowSettings().getXMax() - getWindowSettings().getXMin()) / STEP_SIZE_INCREMENTS;
        		this.cursorStepSizeXString = Double.toString(stepSize);
    		}
    	}
    	this.cursorStepSizeX = stepSize;
        fireActivityConfigurationChanged(ActivityConfigurationEvent.EventType.DEVICE_INFORMATION_CHANGE);
    }

    public double getCursorXStepSize() {
    	// Replaces an out-of-range value with one tenth of the window width and refreshes the text
    	// copy, so a read can change state. Unlike the setter, it does not check getWindowSettings
    	// for null.
    	if ((this.cursorStepSizeX < getMinXCursorStepSize()) ||
    			(this.cursorStepSizeX > getMaxXCursorStepSize())) {
    		this.cursorStepSizeX = (getWindowSettings().getXMax() - getWindowSettings().getXMin()) / STEP_SIZE_INCREMENTS;
    		this.cursorStepSizeXString = Double.toString(this.cursorStepSizeX);
    	}
        return this.cursorStepSizeX;
    }

    public void setCursorYStepSizeString(String cursorStepSizeString) {
    	this.cursorStepSizeYString = cursorStepSizeString;
    }

    public String getCursorYStepSizeString() {
    	return this.cursorStepSizeYString;
    }

    public void setCursorYStepSize(double stepSize) {
    	// Same pattern as setCursorXStepSize, but against the Y range.
    	if ((stepSize < getMinYCursorStepSize()) ||
    			(stepSize > getMaxYCursorStepSize())) {
    		if (getWindowSettings() != null) {
        		stepSize = (getWindowSettings().getYMax() - getWindowSettings().getYMin()) / STEP_SIZE_INCREMENTS;
        		this.cursorStepSizeYString = Double.toString(stepSize);
    		}
    	}
    	this.cursorStepSizeY = stepSize;
        fireActivityConfigurationChanged(ActivityConfigurationEvent.EventType.DEVICE_INFORMATION_CHANGE);
    }

    public double getCursorYStepSize() {
    	// Same correction as getCursorXStepSize, using the window height. For example, yMin 0 and
    	// yMax 50 give 5.
    	if ((this.cursorStepSizeY < getMinYCursorStepSize()) ||
    			(this.cursorStepSizeY > getMaxYCursorStepSize())) {
    		this.cursorStepSizeY = (getWindowSettings().getYMax() - getWindowSettings().getYMin()) / STEP_SIZE_INCREMENTS;
    		this.cursorStepSizeYString = Double.toString(this.cursorStepSizeY);
    	}
        return this.cursorStepSizeY;
    }

    public double getMinDependentCursorStepSize() {
    	// The floor is 0.001 unless the maximum is at or below it; then it is a tenth of the
    	// maximum. This keeps minimum below maximum. A window of width 0.004 gives a maximum of
    	// 0.001 and a minimum of 0.0001.
    	if (0.001 < getMaxDependentCursorStepSize()) 
    		return 0.001;
    	else 
    		return getMaxDependentCursorStepSize() / STEP_SIZE_INCREMENTS;
	}

    public double getMinXCursorStepSize() {
    	if (0.001 < getMaxXCursorStepSize())
    		return 0.001;
    	else 
    		return getMaxXCursorStepSize() / STEP_SIZE_INCREMENTS;
	}

    public double getMinYCursorStepSize() {
    	if (0.001 < getMaxYCursorStepSize())
    		return 0.001;
    	else
    		return getMaxYCursorStepSize() / STEP_SIZE_INCREMENTS;
	}

    /**
     * The dependent step has to fit both axes, so the smaller axis maximum applies. An X range of
     * 20 and a Y range of 8 give min(5, 2) = 2.
     */
    public double getMaxDependentCursorStepSize() {
    	return Math.min(getMaxXCursorStepSize(), getMaxYCursorStepSize());
	}

    public double getMaxXCursorStepSize() {
    	WindowSettings settings = getWindowSettings();
        // A quarter of the window width. Without window settings there is effectively no upper
        // bound.
        if (settings != null)
        	return ((settings.getXMax() - settings.getXMin()) / 4);
        else
        	return Double.MAX_VALUE;
	}

    public double getMaxYCursorStepSize() {
    	WindowSettings settings = getWindowSettings();
        // A quarter of the window height, or Double.MAX_VALUE without window settings.
        if (settings != null) 
        	return ((settings.getYMax() - settings.getYMin()) / 4);
        else
        	return Double.MAX_VALUE;
	}

	public double getCursorDependentStepSizeIncrement() {
		// One slider notch. A maximum of 5 gives 0.5 per notch. With no window settings this is
		// Double.MAX_VALUE / 10.
		return (getMaxDependentCursorStepSize() / STEP_SIZE_INCREMENTS);
	}

	public double getCursorXStepSizeIncrement() {
		return (getMaxXCursorStepSize() / STEP_SIZE_INCREMENTS);
	}

	public double getCursorYStepSizeIncrement() {
		return (getMaxYCursorStepSize() / STEP_SIZE_INCREMENTS);
	}

	public void setStartAtScreenCenter(boolean isStartAtScreenCenter) {
    	// Fires an event on every call, even when the value is unchanged.
    	this.isStartAtScreenCenter = isStartAtScreenCenter;
        fireActivityConfigurationChanged(ActivityConfigurationEvent.EventType.DEVICE_INFORMATION_CHANGE);
    }

	public boolean isStartAtScreenCenter() {
    	return isStartAtScreenCenter;
    }

    public void setCursorStartPosition(double startPositionX, double startPositionY) {
    	// Both coordinates are stored before the single event so listeners never see a
    	// half-updated position.
    	this.cursorStartPositionX = startPositionX;
        this.cursorStartPositionY = startPositionY;
        fireActivityConfigurationChanged(ActivityConfigurationEvent.EventType.DEVICE_INFORMATION_CHANGE);
    }

    public double getCursorStartPositionX() {
    	return cursorStartPositionX;
    }

    public String getCursorStartPositionXString() {
    	return this.cursorStartPositionXString;
    }

    public void setCursorStartPositionX(double startPositionX) {
    	this.cursorStartPositionX = startPositionX;
        fireActivityConfigurationChanged(ActivityConfigurationEvent.EventType.DEVICE_INFORMATION_CHANGE);
    }

    /**
     * Text only; the double start position is not changed.
     */
    public void setCursorStartPositionXString(String positionXString) {
    	this.cursorStartPositionXString = positionXString;
    }

    public double getCursorStartPositionY() {
    	return cursorStartPositionY;
    }

    public String getCursorStartPositionYString() {
    	return this.cursorStartPositionYString;
    }

    public void setCursorStartPositionY(double startPositionY) {
    	this.cursorStartPositionY = startPositionY;
        fireActivityConfigurationChanged(ActivityConfigurationEvent.EventType.DEVICE_INFORMATION_CHANGE);
    }

    public void setCursorStartPositionYString(String positionYString) {
    	this.cursorStartPositionYString = positionYString;
    }

    // Window Configuration ************************************************
    
    /** 
     * Sets whether axis is set in the Cartesian plane for this activity
     * @param axis sets whether axis is set in the Cartesian plane for this activity
     */    
    public void setAxisOn(boolean axis) {
        if (axis != isAxisOn) {
            this.isAxisOn = axis;
            fireActivityConfigurationChanged();
        }
    }
    
    /** 
     * Returns whether axis is set in the Cartesian plane for this activity
     * @return whether axis is set in the Cartesian plane for this activity
     */
    public boolean isAxisOn() {
        return isAxisOn;
    }
    
    /** 
     * Sets whether grid is set in the Cartesian plane for this activity
     * @param grid sets whether grid is set in the Cartesian plane for this activity
     */
    public void setGridOn(boolean grid) {
        if (grid != isGridOn) {
            this.isGridOn = grid;
            fireActivityConfigurationChanged();
        }
    }
    
    /** 
     * Returns whether grid is set in the Cartesian plane for this activity
     * @return whether grid is set in the Cartesian plane for this activity
     */
    public boolean isGridOn() {
        return isGridOn;
    }
    
    /** 
     * Returns whether labels are set for the Cartesian plane for this activity
     * @return whether labels are set for the Cartesian plane for this activity
     */
    public boolean isShowingLabels() {
        return isShowLabel;
    }
    
    /** 
     * Sets whether labels are set for the Cartesian plane for this activity
     * @param show sets whether labels are set for the Cartesian plane for this activity
     */
    public void setShowingLabels(boolean show) {
        if (show != isShowLabel) {
            this.isShowLabel = show;
            fireActivityConfigurationChanged();
        }
    }
    
    /** 
     * Sets the X list name to be used vs X from the List menu on the host. 
     * @param xListName the List name to be used vs X from the List menu on the 
     * host.
     */
    public void setXListName(String xListName) {
        // A null name always counts as a change. Any change drops the cached collect group so the
        // next getCollectListGroup uses the new name.
        if (xListName == null || !xListName.equals(this.xListName)) {
            collectGroup = null;
            this.xListName = xListName;
            fireActivityConfigurationChanged();
        }
    }
    
    /**
     * Returns the X list name to be used vs X from the List menu on the host.
     * @return the X list name to be used vs X from the List menu on the host.
     */
    public String getXListName() {
        return xListName;            
    }
    
    /** 
     * Sets the Y list name to be used vs Y from the List menu on the host. 
     * @param yListName the List name to be used vs Y from the List menu on 
     * the host.
     */
    public void setYListName(String yListName) {
        // Same rule as setXListName, for the Y list.
        if (yListName == null || !yListName.equals(this.yListName)) {
            collectGroup = null;
            this.yListName = yListName;
            fireActivityConfigurationChanged();
        }
    }
    
    /**
     * Returns the Y list name to be used vs Y from the List menu on the host.
     * @return the Y list name to be used vs Y from the List menu on the host.
     */
    public String getYListName() {
        return yListName;            
    }

    /**
     * Sets the window Label X setting (white space removed)
     * @param label the string to be used
     */
    public void setXLabel(String label) {
        // Compares and stores the trimmed text, so " t " and "t" are the same label. A null label
        // always fires an event.
        if (label == null || !label.trim().equals(xLabel)) {
            this.xLabel = label == null ? null : label.trim();
            fireActivityConfigurationChanged();
        }
    }
    
    /**
     * Returns the window Label X setting (white space removed)
     * @return the string that is used
     */
    public String getXLabel() {
        return this.xLabel;
    }

    /**
     * Sets the window Label Y setting (white space removed)
     * @param label the string to be used
     */
    public void setYLabel(String label) {
        // Same trimming and null rule as setXLabel.
        if (label == null || !label.trim().equals(yLabel)) {
            this.yLabel = label == null ? null : label.trim();
            fireActivityConfigurationChanged();
        }
    }
    
    /**
     * Returns the window Label Y setting (white space removed)
     * @return the string that is used
     */
    public String getYLabel() {
        return this.yLabel;
    }

    
    /**
     * Returns a list of String TI-Nspire(TM) list names to which this activity
     * might collect.
     * @return A list of String TI-Nspire(TM) list names to which this activity
     * might collect.
     */
    public String[] getValidXListNames() {
        return validXListNames;
    }
    
    /**
     * Returns a list of String TI-Nspire(TM) list names to which this activity
     * might collect.
     * @return A list of String TI-Nspire(TM) list names to which this activity
     * might collect.
     */
    public String[] getValidYListNames() {
        return validYListNames;
    }
    
    /** 
     * Sets the minimum x value for the Cartesian plane for this activity
     * @param min sets the minimum x value for the Cartesian plane for this activity
     */
    public void setMinX(double min) {
        // Double comparison by !=, so NaN always counts as a change and fires an event. The same
        // holds for the other window bounds and scales below.
        if (min != minX) {
            this.minX = min;
            fireActivityConfigurationChanged();
        }
    }
    
    /** 
     * Returns the minimum x value for the Cartesian plane for this activity
     * @return the minimum x value for the Cartesian plane for this activity
     */
    public double getMinX() {
        return minX;
    }
    
    /** 
     * Sets the maximum x value for the Cartesian plane for this activity
     * @param max sets the maximum x value for the Cartesian plane for this activity
     */
    public void setMaxX(double max) {
        if (max != maxX) {
            this.maxX = max;
            fireActivityConfigurationChanged();
        }
    }
    
    /** 
     * Returns the maximum x value for the Cartesian plane for this activity
     * @return the maximum x value for the Cartesian plane for this activity
     */
    public double getMaxX() {
        return maxX;
    }
    
    /** 
     * Sets the minimum y value for the Cartesian plane for this activity
     * @param min sets the minimum y value for the Cartesian plane for this activity
     */
    public void setMinY(double min) {
        if (min != minY) {
            this.minY = min;
            fireActivityConfigurationChanged();
        }
    }
    
    /** 
     * Returns the minimum y value for the Cartesian plane for this activity
     * @return the minimum y value for the Cartesian plane for this activity
     */
    public double getMinY() {
        return minY;
    }
    
    /** 
     * Sets the maximum y value for the Cartesian plane for this activity
     * @param max sets the maximum y value for the Cartesian plane for this activity
     */
    public void setMaxY(double max) {
        if (max != maxY) {
            this.maxY = max;
            fireActivityConfigurationChanged();
        }
    }
    
    /** 
     * Returns the maximum y value for the Cartesian plane for this activity
     * @return the maximum y value for the Cartesian plane for this activity
     */
    public double getMaxY() {
        return maxY;
    }

    /** 
     * Sets the proportional x scale value for the Cartesian plane for this activity
     * @param scl sets the proportional x scale value for the Cartesian plane for this activity
     */
    public void setXScl(double scl) {
        if (scl != xscl) {
            this.xscl = scl;
            fireActivityConfigurationChanged();
        }
    }
    
    /** 
     * Returns the proportional x scale value for the Cartesian plane for this activity
     * @return the proportional x scale value for the Cartesian plane for this activity
     */
    public double getXScl() {
        return xscl;
    }
    
    /** 
     * Sets the proportional y scale value for the Cartesian plane for this activity
     * @param scl sets the proportional y scale value for the Cartesian plane for this activity
     */
    public void setYScl(double scl) {
        if (scl != yscl) {
            this.yscl = scl;
            fireActivityConfigurationChanged();
        }
    }
    
    /** 
     * Returns the proportional y scale value for the Cartesian plane for this activity
     * @return the proportional y scale value for the Cartesian plane for this activity
     */
    public double getYScl() {
        return yscl;
    }
}
