/*
 * Changes the graph window's x and y bounds in response to zoom, shift and fit commands.
 * actionPerformed hands off to doZoomShift, which drops stale events, treats a numberline activity
 * on its own, and otherwise works out target bounds from the action's zoomShiftType through one of
 * the zoom, shift or fit helpers. Every window change goes through updateWindowBounds, which
 * disables the zoom actions, picks a step count from the average paint time, and has
 * doUpdateWindowSettings apply the in-between bounds and then the exact target. The static
 * instances set, enable flag and endOfActionTime are shared by every action of this class.
 */
package com.ti.eps.nav.host.gui.activities.grapher.actions;

import com.ti.eps.calc.TiCalc;
import com.ti.eps.calc.dbus.DBUSDeviceHandler;
import com.ti.eps.calc.math.MathContext;
import com.ti.eps.calc.math.MathNumber;
import com.ti.eps.nav.host.gui.activities.ActivityConfiguration;
import com.ti.eps.nav.host.gui.activities.ActivityData;
import com.ti.eps.nav.host.gui.activities.ActivityType;
import com.ti.eps.nav.host.gui.activities.PlotConfiguration;
import com.ti.eps.nav.host.gui.activities.PlotOption;
import com.ti.eps.nav.host.gui.activities.UserTuple;
import com.ti.eps.nav.host.gui.activities.WindowSettings;
import com.ti.eps.nav.host.gui.activities.WindowSettingsException;
import com.ti.eps.nav.host.gui.activities.grapher.Grapher;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Timer;

/**
 * Performs zooms and shifts to the window settings.
 */
public class ZoomShiftGraphAction extends BaseAbstractAction {

    private static final Logger LOG = Logger.getLogger(
	ZoomShiftGraphAction.class.getName());

    /**
     * Do the graph adjustment immediately and not gradually.
     */
    public static final String DO_IMMEDIATE = "DoImmediate";
    
    /**
     * Both constructors add the new action here, so updateEnableState(boolean, ActivityData) can
     * reach every action that has been built.
     */
    private static Set<ZoomShiftGraphAction> instances = 
	new HashSet<ZoomShiftGraphAction>();
    private Grapher grapher;
    
    /**
     * Type marker for actions built with the zoom-factor constructor; at -1 it lies outside the
     * indexes of ZOOM_STRINGS, and doZoomShift handles it with the first case of its switch.
     */
    private static final int    ZOOM_BY_FACTOR  = -1;
    /**
     * A shift moves the window by a quarter of its span on one axis; for example, y from -10 to 10
     * shifted north becomes -5 to 15.
     */
    private static final double SHIFT_FACTOR   = 0.25;
    /**
     * The x bounds are used as given; the y bounds only set the below-zero to above-zero split,
     * because zoomSquareSymmetricAboutZero rescales the y span to the pixel aspect.
     */
    private static final double ZOOM_Q1_XMIN   = -4;
    private static final double ZOOM_Q1_XMAX   = 20;
    private static final double ZOOM_Q1_YMIN   = -1;
    private static final double ZOOM_Q1_YMAX   = 5;

    /**
     * Zoom to the defaults
     */
    public static final int ZOOM_DEFAULT_SIZE  = 0;
    /**
     * Zoom in
     */
    public static final int ZOOM_STEP_IN       = 1;
    /**
     * Zoom out
     */
    public static final int ZOOM_STEP_OUT      = 2;
    /**
     * Customize the zoom level.
     */
    public static final int ZOOM_STEP_CUSTOM   = 3;
    /**
     * Shift north
     */
    public static final int SHIFT_STEP_NORTH   = 4;
    /**
     * Shift south
     */
    public static final int SHIFT_STEP_SOUTH   = 5;
    /**
     * Shift east
     */
    public static final int SHIFT_STEP_EAST    = 6;
    /**
     * Shift west
     */
    public static final int SHIFT_STEP_WEST    = 7;
    /**
     * Best fit to stat plots
     */
    public static final int ZOOM_STAT          = 8;
    /**
     * Zoom to a square
     */
    public static final int ZOOM_SQUARE        = 9;
    /**
     * Zoom to trig values
     */
    public static final int ZOOM_TRIG          = 10;
    /**
     * Zoom to first quadrant
     */
    public static final int ZOOM_Q1            = 11;

    /**
     * Array of zoom strings.
     */
    private static final String[] ZOOM_STRINGS = {
	"zoomStandard",
	"zoomIn", 
	"zoomOut", 
	"zoomCustom", 
	"shiftNorth", 
	"shiftSouth", 
	"shiftEast", 
	"shiftWest",
	"zoomStats",
	"zoomSquare",
	"zoomTrig",
	"zoomQuadOne"};

    /**
     * One of the type constants, or ZOOM_BY_FACTOR; doZoomShift switches on it.
     */
    private int zoomShiftType = ZOOM_BY_FACTOR;
    /**
     * Read only when zoomShiftType is ZOOM_BY_FACTOR.
     */
    private double zoomFactor = 1;

    // end time of the last action
    private static Long endOfActionTime = null;
    
    private Timer timer;
    
    /**
     * Creates a new instance of ZoomShiftGraphAction
     * @param grapher Grapher
     * @param zoomShiftType ZoomShiftType
     */
    public ZoomShiftGraphAction(Grapher grapher,
	                        int zoomShiftType) {

	// zoomShiftType must be 0 to 11 or the array lookup throws; ZOOM_STEP_IN gives the key
	// "action.zoomIn". The base constructor calls updateEnableState() before the fields below are
	// set, so that method must not rely on them.
	super("action."+ZOOM_STRINGS[zoomShiftType]);
	this.grapher = grapher;
	this.zoomShiftType = zoomShiftType;
	this.zoomFactor = 0;
	instances.add(this);
    }

    /**
     * Creates a new instance of ZoomShiftGraphAction
     * @param grapher Grapher
     * @param zoomFactor Zoom factor.
     */
    public ZoomShiftGraphAction(Grapher grapher,
	                        double zoomFactor) {

	// The key is built from the double's string form, so a factor of 0.5 gives
	// "action.zoomGraph0.5".
	super("action.zoomGraph"+zoomFactor);
	this.grapher = grapher;
	this.zoomShiftType = ZOOM_BY_FACTOR;
	this.zoomFactor = zoomFactor;
	instances.add(this);
    }

    /**
     * {@inheritDoc}
     */
    public void actionPerformed(ActionEvent e) {
	doZoomShift(e);
    }
    
    private void doZoomShift(ActionEvent e) {

	WindowSettings windowSettings = grapher.getWindowSettings();
	ActivityData activityData  = 
	    grapher.getGraphSpace().getActivityData();
	ActivityConfiguration activityConfig = 
	    activityData.getActivityConfiguration();
	ActivityType activityType =
	    activityConfig.getActivityType();

	// Skip zoom calls whose events are older than 250 msec
	long now = new Date().getTime();
	// Events stamped more than 250 ms before now are dropped; with when = 1000 and now = 1300 the
	// event is skipped. Clicks queued up while an earlier action was busy are thrown away this
	// way.
	if(e.getWhen() < (now-250)){
	    LOG.info("SKIPPED ["+e.getWhen()+":"+now);
	    return;
	} else {
	    LOG.info("NOT SKIPPED ["+e.getWhen()+":"+now);
	}

	// Zoom if I'm a Numberline
	if (activityType == ActivityType.NUMBERLINE) {
	    // Any type other than ZOOM_STEP_IN zooms out here; for a numberline,
	    // updateEnableState(ActivityData) enables only the step-in and step-out actions. The
	    // return also skips the delay and the end-time record below.
	    if(zoomShiftType == ZOOM_STEP_IN) {
		activityConfig.getNumberlineConfiguration().zoomIn();
	    }
	    else {
		activityConfig.getNumberlineConfiguration().zoomOut();
	    }
	    return;
	}

	// An action command of DO_IMMEDIATE jumps straight to the target with no in-between steps.
	boolean doImmediate = DO_IMMEDIATE.equals(e.getActionCommand());
	// Center of the current window; with x from -10 to 10 and y from -5 to 15 it is (0, 5).
	Point2D.Double center = new Point2D.Double(
	    (windowSettings.getXMax()+windowSettings.getXMin())/2.0,
	    (windowSettings.getYMax()+windowSettings.getYMin())/2.0);
	switch (zoomShiftType) {
	    case ZOOM_BY_FACTOR:
		doZoom(activityData,windowSettings,zoomFactor,center,
		    doImmediate);
		break;
	    // The scales are reset to 1, then x is set to -10 to 10, and zoomSquare sets a y range
	    // centered on 0 whose height follows the pixel aspect ratio.
	    case ZOOM_DEFAULT_SIZE:
		windowSettings.setXScl(1);
		windowSettings.setYScl(1);
		zoomSquare(activityData,doImmediate,windowSettings,
		    -10,10,-10,10);
		break;
	    case ZOOM_STEP_IN:
		// getNextStep picks the new x width and y width separately, and doZoom centers both on the
		// current center.
		doZoom(activityData,windowSettings,
		    getNextStep(windowSettings.getXMin(),
			windowSettings.getXMax(),true,activityConfig),
		    getNextStep(windowSettings.getYMin(),
			windowSettings.getYMax(),true,activityConfig),
		    center,doImmediate);
		break;
	    case ZOOM_STEP_OUT:
		doZoom(activityData,windowSettings,
		    getNextStep(windowSettings.getXMin(),
			windowSettings.getXMax(),false,activityConfig),
		    getNextStep(windowSettings.getYMin(),
			windowSettings.getYMax(),false,activityConfig),
		    center,doImmediate);
		break;
	    case ZOOM_STEP_CUSTOM:
		// For this type the event source must be a Rectangle2D in graph units, or the cast throws;
		// it becomes x to x+width and y to y+height.
		Rectangle2D rectZoom = (Rectangle2D) e.getSource();
		updateWindowBounds(activityData,windowSettings,
		    rectZoom.getX(),
		    rectZoom.getX()+rectZoom.getWidth(),
		    rectZoom.getY(),
		    rectZoom.getY()+rectZoom.getHeight(),
		    doImmediate);
		break;
	    case SHIFT_STEP_NORTH:
		doShift(activityData,windowSettings,0.0,
		    SHIFT_FACTOR*(windowSettings.getYMax()-
			windowSettings.getYMin()),doImmediate);
		break;
	    case SHIFT_STEP_SOUTH:
		doShift(activityData,windowSettings,0.0,
		    -1.0*SHIFT_FACTOR*(windowSettings.getYMax()-
			windowSettings.getYMin()),doImmediate);
		break;
	    case SHIFT_STEP_EAST:
		doShift(activityData,windowSettings,
		    SHIFT_FACTOR*(windowSettings.getXMax()-
			windowSettings.getXMin()),0.0,doImmediate);
		break;
	    case SHIFT_STEP_WEST:
		doShift(activityData,windowSettings,
		    -1.0*SHIFT_FACTOR*(windowSettings.getXMax()-
			windowSettings.getXMin()),0.0,doImmediate);
		break;
	    case ZOOM_STAT:
		zoomStat(activityData,windowSettings,doImmediate);
		break;
	    case ZOOM_SQUARE:
		zoomSquare(activityData,doImmediate,windowSettings);
		break;
	    case ZOOM_TRIG:
		zoomTrig(activityData,doImmediate,windowSettings);
		break;
	    case ZOOM_Q1:
		zoomQuadrant1(activityData,doImmediate,windowSettings);
		break;
	    // Unknown types change nothing but still wait and record the end time.
	    default:
	}
	// Force a brief delay
	try {
	    // The sleep blocks the calling thread, which for a Swing action is the thread that fired
	    // the event.
	    Thread.sleep(25);	
	} 
	catch (InterruptedException ex) {
	    LOG.log(Level.SEVERE, ex.getMessage(), ex);
	}
	// A static field, so it holds the end time of whichever action finished last.
	endOfActionTime = Calendar.getInstance().getTimeInMillis();
	LOG.fine("SET END TIME = "+endOfActionTime);
    }

    private void zoomQuadrant1(ActivityData activityData, boolean doImmediate, WindowSettings windowSettings){
       zoomSquareSymmetricAboutZero(activityData, doImmediate, windowSettings, 
			ZOOM_Q1_XMIN,ZOOM_Q1_XMAX,ZOOM_Q1_YMIN,ZOOM_Q1_YMAX);
    }   
    
    /**
     * The units per pixel come from the x range over the inner width, and the y span is that times
     * the height. The span is then split in the same proportion as the requested y bounds. With an
     * inner size of 240x120 and x from -4 to 20, the ratio is 0.1 and the span is 12; the
     * requested y from -1 to 5 covers 6, so y becomes -2 to 10. The requested y bounds must
     * differ.
     */
    private void zoomSquareSymmetricAboutZero(ActivityData activityData,
	boolean doImmediate, WindowSettings windowSettings, double newXMin,
	     double newXMax, double requestedYMin, double requestedYMax){

	Dimension d = activityData.getGraphSpace().getGrapher().
	    getInnerDimension();
	double height = d.getHeight();
	double ratio = (newXMax - newXMin) / d.getWidth();
	double yrange = ratio * height;
	double newYMin = requestedYMin/(requestedYMax - requestedYMin) * yrange;
	double newYMax = requestedYMax/(requestedYMax - requestedYMin) * yrange;
	
	updateWindowBounds(activityData, windowSettings,newXMin, 
	    newXMax, newYMin,
	    newYMax,doImmediate);   
    }

    /**
     * x covers -2π to 2π, and y is centered on 0 (the mean of -1 and 1) with a height that gives
     * square units.
     */
    private void zoomTrig(ActivityData activityData, boolean doImmediate, 
	WindowSettings windowSettings){
	zoomSquare(activityData,doImmediate,windowSettings,
			-2*Math.PI,2*Math.PI,-1,1);
    }

    /**
     * The units per pixel are worked out on each axis from the default size minus 1. The larger
     * value is kept, and the other axis is widened about its center to match. With default 101x51,
     * x from -10 to 10 gives 0.2 and y from -10 to 10 gives 0.4, so x becomes -20 to 20.
     */
    private void zoomSquareAdaptive(ActivityData activityData, 
	boolean doImmediate, WindowSettings windowSettings) {
	
	double pixelHeight = 
	    windowSettings.getDefaultHeight()-1;
	double pixelWidth =
	    windowSettings.getDefaultWidth()-1;   
	double unitHeight = 
	    (windowSettings.getYMax()-windowSettings.getYMin())/pixelHeight;
	double unitWidth =
	    (windowSettings.getXMax()-windowSettings.getXMin())/pixelWidth;  
	double unitVal = 
	    (unitHeight>unitWidth)?unitHeight:unitWidth;
	double xMinWindow = windowSettings.getXMin();
	double xMaxWindow = windowSettings.getXMax();
	double xCenter = (xMaxWindow+xMinWindow)/2.0;
	double yMinWindow = windowSettings.getYMin();
	double yMaxWindow = windowSettings.getYMax();
	double yCenter = (yMaxWindow+yMinWindow)/2.0;
	if(unitHeight>unitWidth) {
	    xMinWindow = xCenter-unitVal*(pixelWidth/2.0);
	    xMaxWindow = xCenter+unitVal*(pixelWidth/2.0);
	}
	else {
	    yMinWindow = yCenter-unitVal*(pixelHeight/2.0);
	    yMaxWindow = yCenter+unitVal*(pixelHeight/2.0);
	}

	updateWindowBounds(activityData, windowSettings,
	    xMinWindow, xMaxWindow, yMinWindow, yMaxWindow,doImmediate);
    }

    /**
     * Keeps the current x bounds and y center, and only changes the y height.
     */
    private void zoomSquare(ActivityData activityData, boolean doImmediate,
	WindowSettings windowSettings) {
	
	zoomSquare(activityData,doImmediate,windowSettings,
	    windowSettings.getXMin(),
	    windowSettings.getXMax());
    }

    private void zoomSquare(ActivityData activityData, boolean doImmediate,
	WindowSettings windowSettings,
	double newXMin, double newXMax) {
	
	zoomSquare(activityData,doImmediate,windowSettings,
	    newXMin,newXMax,
	    windowSettings.getYMin(),
	    windowSettings.getYMax());
    }

    /**
     * x is kept as passed, and y is recentered on the mean of newYMin and newYMax with half-height
     * dev. With an inner size of 200x100, x from -10 to 10 and a y center of 2, the ratio is 0.1
     * and dev is 5, so y becomes -3 to 7.
     */
    private void zoomSquare(ActivityData activityData, boolean doImmediate,
	WindowSettings windowSettings,
	double newXMin, double newXMax, double newYMin, double newYMax) {

	Dimension d = activityData.getGraphSpace().getGrapher().
	    getInnerDimension();
	double height = d.getHeight();  
	double ratio = (newXMax-newXMin)/d.getWidth();
	double ave = (newYMax+newYMin)/2.0;
	double dev = ratio*(height/2.0);
	
	updateWindowBounds(activityData,windowSettings,
	    newXMin,newXMax,ave-dev,ave+dev,
	    doImmediate);
    }

    /**
     * NaN means no point seen yet, and the first finite point seeds all four bounds. Only plots
     * that are non-null, on and valid count, and each matching showing tuple adds its plot X and Y
     * values.
     */
    private void zoomStat(ActivityData activityData, 
	WindowSettings windowSettings,
	boolean doImmediate) {
	
	double xMin = Double.NaN;
	double yMin = Double.NaN;
	double xMax = Double.NaN;
	double yMax = Double.NaN;
	// loop through all existing statplots
	PlotConfiguration plotConfig = activityData.getPlotConfiguration(); 
	int numPlots = plotConfig.getNumPlots();
	for (int i=0; i<numPlots; i++) {
	    PlotOption currentPlotConfig = plotConfig.getPlotOption(i);
	    if (currentPlotConfig != null && 
		currentPlotConfig.isOn() &&
		currentPlotConfig.isValid()) {
		  
		// Each element of getUserTuples must be a List of UserTuple for the cast below. Both
		// levels are copied into new lists before looping, so changes to the originals during the
		// loop do not break the iteration.
		List currentTuplesList = activityData.getUserTuples();
		for (Object aCurrentTuplesList : new ArrayList<Object>(currentTuplesList)) {
		    for (UserTuple tuple : new ArrayList<UserTuple>((List<UserTuple>)aCurrentTuplesList)) {
			if (tuple.isShowing()) {
			    if (tuple.getTupleGroup().equals(
				currentPlotConfig.getTupleGroup())) {
				// statplot tuple found
				MathNumber mathNumX = 
				    tuple.getValue(currentPlotConfig.
					getPlotGroupX());
				MathNumber mathNumY = 
				    tuple.getValue(currentPlotConfig.
					getPlotGroupY());
				// Values that are NaN or infinite are skipped, so they never widen the window.
				if (mathNumX.isNaN() || mathNumY.isNaN() || 
				    mathNumX.isInfinite() || 
				    mathNumY.isInfinite()) {
				    continue;
				}
				double x = mathNumX.doubleValue();
				double y = mathNumY.doubleValue();
				xMax = (!Double.isNaN(xMax) && xMax > x) 
				    ? xMax : x;
				yMax = (!Double.isNaN(yMax) && yMax > y) 
				    ? yMax : y;
				xMin = (!Double.isNaN(xMin) && xMin < x) 
				    ? xMin : x;
				yMin = (!Double.isNaN(yMin) && yMin < y) 
				    ? yMin : y;
			    }
			}
		    }
		}
	    }   
	}
	// If no usable point was found, the window is left as it is.
	if (!(Double.isNaN(xMax) || Double.isNaN(yMax) || 
	    Double.isNaN(xMin) || Double.isNaN(yMin))) {
	    // The padding is 5% of the span on each side; x from 2 to 12 gets 0.5 and becomes 1.5 to
	    // 12.5.
	    double xSpan = 0.05*Math.abs(xMax-xMin);
	    double ySpan = 0.05*Math.abs(yMax-yMin);
	    // If every x is the same, the padding is a tenth of its size, so x of 4 gives 3.6 to 4.4;
	    // a value of 0 gives no padding.
	    if ((xMax-xMin) == 0) {
		xSpan = Math.abs(xMax/10.0);
	    }
	    if ((yMax-yMin) == 0) {
		ySpan = Math.abs(yMax/10.0);
	    }
	    // Formatting and parsing back rounds each bound to at most four decimal places;
	    // setMaximumFractionDigits(4) overrides the three digits from the pattern. The pattern has
	    // no grouping, so parse reads the whole string back, and one locale is used for both
	    // steps.
	    NumberFormat format = NumberFormat.getInstance(Locale.getDefault());
	    ((DecimalFormat)format).applyPattern("#.###");
	    ((DecimalFormat)format).setMaximumFractionDigits(4);
	    String minimumX = format.format(xMin-xSpan);
	    double actualXMin = format.parse(minimumX, 
		new ParsePosition(0)).doubleValue();
	    String maxX = format.format(xMax+xSpan);
	    double actualXMax = format.parse(maxX, 
		new ParsePosition(0)).doubleValue();
	    String minimumY = format.format(yMin-ySpan);
	    double actualYMin = format.parse(minimumY, 
		new ParsePosition(0)).doubleValue();
	    String maxY = format.format(yMax+ySpan);
	    double actualYMax = format.parse(maxY, 
		new ParsePosition(0)).doubleValue();
	    updateWindowBounds(activityData, windowSettings,
		actualXMin, actualXMax,actualYMin, actualYMax,doImmediate);
	}
    }

    /**
     * Returns a full window width for the next stop in a 1-2-5 series scaled by tenToTheIntPower,
     * a power of ten taken from the half-width. The log, floor and power are worked out with the
     * device's math engine for activityConfig's device code. With a half-width of 10 and a
     * magnitude of 10, zooming in gives width 10 and zooming out gives width 40.
     */
    private double getNextStep(double windowMin, double windowMax, boolean doZoomIn, 
	ActivityConfiguration activityConfig) {

	double retVal = 0.0;

	// The 1% tolerance stops a half-width that already sits on a series value from being picked
	// again; a half-width of 10 against 10*1 checks 9.9 > 10, which is false, so zooming in moves
	// down to 5.
	double maxWindow = 0.99;

	// calculate the deltaWindow
	double deltaWindow = (windowMax-windowMin)/2.0;

	DBUSDeviceHandler deviceHandler = 
	    TiCalc.getDeviceHandler(activityConfig.getDeviceCode());
	MathContext mathContext = deviceHandler.getMathContext();
	MathNumber logNumber = deviceHandler.newMathNumber(deltaWindow);
	MathNumber logOfNumber = (MathNumber) mathContext.getMathEngine().log(logNumber,
	    mathContext);
	double log = logOfNumber.doubleValue();
	MathNumber floorNumber = deviceHandler.newMathNumber(log);
	MathNumber floorOfNumber = (MathNumber) mathContext.getMathEngine().floor(
	    floorNumber,mathContext);
	int floor = floorOfNumber.intValue();
	MathNumber numberToTheInt = (MathNumber) mathContext.getMathEngine().power(
	    deviceHandler.newMathNumber(10.0),
	    deviceHandler.newMathNumber(floor),mathContext);
	double tenToTheIntPower = numberToTheInt.doubleValue();

	// If the half-width is more than 9.9 times the magnitude, the next power up is used; magnitude
	// 1 with a half-width of 9.95 becomes 10.
	if ((tenToTheIntPower*10*maxWindow) < deltaWindow) {
	    tenToTheIntPower *= 10;
	}

	// should I zoom in or out
	if (doZoomIn) {
	    // zoom in
	    if (deltaWindow*(maxWindow) > (tenToTheIntPower*5)) {
		retVal = 2.0 *tenToTheIntPower*5;
	    } 
	    else if (deltaWindow*(maxWindow) > (tenToTheIntPower*2)) {
		retVal = 2.0 *tenToTheIntPower*2;
	    } 
	    else if (deltaWindow*(maxWindow) > (tenToTheIntPower*1)) {
		retVal =  2.0 *tenToTheIntPower*1;
	    } 
	    else {
		retVal =  2.0 *tenToTheIntPower*0.5;
	    }
	}
	else {
	    // zoom out
	    if (deltaWindow < (maxWindow) * (tenToTheIntPower*1)) {
		retVal =  2.0 *tenToTheIntPower*1;
	    }
	    else if (deltaWindow < (maxWindow) * (tenToTheIntPower*2)) {
		retVal =  2.0 *tenToTheIntPower*2;
	    }
	    else if (deltaWindow < (maxWindow) * (tenToTheIntPower*5)) {
		retVal =  2.0 *tenToTheIntPower*5;
	    }
	    else {
		retVal =  2.0 *tenToTheIntPower*10;		
	    }
	}
	return retVal;
    }

    /**
     * Adds the same offset to both bounds of each axis, so the spans stay the same.
     */
    private void doShift(ActivityData activityData, 
	WindowSettings windowSettings,
	double xTranslation, double yTranslation,boolean doImmediate) {
	
	updateWindowBounds(activityData,windowSettings,
	    windowSettings.getXMin()+xTranslation,
	    windowSettings.getXMax()+xTranslation,
	    windowSettings.getYMin()+yTranslation,
	    windowSettings.getYMax()+yTranslation,doImmediate);
    }

    /**
     * Centers the given full widths on origin.
     */
    private void doZoom(ActivityData activityData, 
	WindowSettings windowSettings,
	double xInterval,double yInterval,Point2D origin,boolean doImmediate) {
	
	updateWindowBounds(activityData,windowSettings,
	    origin.getX()-(xInterval/2.0),
	    origin.getX()+(xInterval/2.0),
	    origin.getY()-(yInterval/2.0),
	    origin.getY()+(yInterval/2.0),doImmediate);
    }

    /**
     * Each bound's distance from origin is multiplied by zoomFactor, so a factor below 1 zooms in;
     * x from -10 to 10 about 0 with 0.5 becomes -5 to 5. The array holds xMin, yMin, xMax, yMax,
     * and is reordered for the call below.
     */
    private void doZoom(ActivityData activityData, 
	WindowSettings windowSettings,
	double zoomFactor,Point2D origin,boolean doImmediate) {
	
	double[] newWindow = new double[4];
	newWindow[0] = windowSettings.getXMin();
	newWindow[1] = windowSettings.getYMin();
	newWindow[2] = windowSettings.getXMax();
	newWindow[3] = windowSettings.getYMax();
	
	// round zoomed window
	NumberFormat format = NumberFormat.getInstance(Locale.getDefault());
	((DecimalFormat)format).applyPattern("#.###");
	((DecimalFormat)format).setMaximumFractionDigits(4);
 
	newWindow[0] = (newWindow[0]-origin.getX())*zoomFactor+origin.getX();
	newWindow[0] = format.parse(format.format(newWindow[0]),
				new ParsePosition(0)).doubleValue();
	newWindow[1] = (newWindow[1]-origin.getY())*zoomFactor+origin.getY();
	newWindow[1] = format.parse(format.format(newWindow[1]),
				new ParsePosition(0)).doubleValue();
	newWindow[2] = (newWindow[2]-origin.getX())*zoomFactor+origin.getX();
	newWindow[2] = format.parse(format.format(newWindow[2]),
				new ParsePosition(0)).doubleValue();  
	newWindow[3] = (newWindow[3]-origin.getY())*zoomFactor+origin.getY();
	newWindow[3] = format.parse(format.format(newWindow[3]),
				new ParsePosition(0)).doubleValue();
 
	updateWindowBounds(activityData,windowSettings,
			   newWindow[0], newWindow[2],	
			   newWindow[1], newWindow[3],doImmediate);
    }

    /**
     * Updates window bounds, default immediate is false.
     * @param activityData ActivityData
     * @param windowSettings WindowSettings
     * @param newXMin New minimum X
     * @param newXMax New maximum X
     * @param newYMin New minimum Y
     * @param newYMax New maximum Y
     */
    public void updateWindowBounds(ActivityData activityData,
	WindowSettings windowSettings,
	double newXMin, double newXMax, double newYMin, 
	double newYMax) {
	updateWindowBounds(activityData,windowSettings,
	    newXMin,newXMax,newYMin,newYMax,false);
    }    
    
    /**
     * Updates window bounds.
     * @param activityData ActivityData
     * @param windowSettings WindowSettings
     * @param newXMin New minimum X
     * @param newXMax New maximum X
     * @param newYMin New minimum Y
     * @param newYMax New maximum Y
     * @param doImmediate Do the update immediately without animation.
     */
    public void updateWindowBounds(ActivityData activityData,
	WindowSettings windowSettings,
	double newXMin, double newXMax, double newYMin, 
	double newYMax, boolean doImmediate) {

	// Disable zoom actions so we don't try to change the settings 
	// while they're animating
	updateEnableState(false,activityData);
	
	// These starting bounds are where the animation begins; the per-step deltas are measured from
	// them.
	double xMin = windowSettings.getXMin();
	double xMax = windowSettings.getXMax();
	double yMin = windowSettings.getYMin();
	double yMax = windowSettings.getYMax();
	
	// time we're trying to complete update in (msec) 
	// by drawing target number of steps
	double totalTimeInterval = 750.0;
	// how many steps are we aiming for?
	double stepTarget = 1;

	// subtract 1 step
	int targetSteps = (int)Math.max(5,((totalTimeInterval/Math.max(50,
	    windowSettings.getAvgPaintTime()))-stepTarget));
	// increment by which endpoints are reached in sequence
	double xStep = (newXMin-xMin)/targetSteps;
	double xRStep = (newXMax-xMax)/targetSteps;
	double yStep = (newYMin-yMin)/targetSteps;
	double yRStep = (newYMax-yMax)/targetSteps;
	// When the move is immediate, or the target equals the current window, there are no in-between
	// steps and only the final bounds are set.
	if (doImmediate || 
	        (xMin == newXMin && 
		xMax == newXMax && 
		yMin == newYMin && 
		yMax == newYMax)) {
	    targetSteps = 0;
	}
	doUpdateWindowSettings(activityData,windowSettings,
	    newXMin, newXMax, newYMin, newYMax,
	    xMin, xMax, yMin, yMax,
	    targetSteps, xStep,xRStep,yStep,yRStep);
    }
    
    /**
     * Updates window bounds.
     * @param activityData ActivityData
     * @param windowSettings WindowSettings
     * @param newXMin New minimum X
     * @param newXMax New maximum X
     * @param newYMin New minimum Y
     * @param newYMax New maximum Y
     * @param origXMin Original minimum X
     * @param origXMax Original maximum X
     * @param origYMin Original minimum Y
     * @param origYMax Original maximum Y
     * @param targetSteps Number of steps to reach the target window.
     * @param xStep Step to adjust the minimum X
     * @param xRStep Step to adjust the miximum X
     * @param yStep Step to adjust the minimum Y
     * @param yRStep Step to adjust the maximum Y
     */
    private synchronized void doUpdateWindowSettings(
	ActivityData activityData,WindowSettings windowSettings,
	double newXMin, double newXMax, double newYMin, 
	double newYMax,
	double origXMin, double origXMax, double origYMin, 
	double origYMax,
	int targetSteps,
	double xStep, double xRStep, double yStep, double yRStep) {
	
	    
	// Locks the same monitor as the synchronized method, so updates are serialized for one action
	// only; different actions use different locks.
	synchronized(this) {
	    
	    // set the flag that we're in adjustment mode
	    for (int i=1; i<=targetSteps; i++) {
		
		// Each in-between window is origin plus i steps, so the last step lands on the target up
		// to rounding. A failed set is logged and the loop goes on.
		windowSettings.setAdjusting(true);
		
		try {
		    windowSettings.setWindowBounds(origXMin+i*xStep, 
			origXMax+i*xRStep, origYMin+i*yStep, 
			origYMax+i*yRStep);
		}
		catch(WindowSettingsException e) {
		    LOG.log(Level.SEVERE, e.getMessage(), e);
		}
		
	    }
	    	
	    // it's all over
	    windowSettings.setAdjusting(false);
	    try {
		// The exact targets are set after adjusting is cleared, so no rounding left over from the
		// summed steps remains.
		windowSettings.setWindowBounds(newXMin,newXMax,
		    newYMin,newYMax);
	    } 
	    catch (WindowSettingsException e) {
		LOG.log(Level.SEVERE, e.getMessage(), e);
	    }
	    
	    // enable all action events
	    updateEnableState(true,activityData);
	}
    }

    /**
     * Sets the shared enable flag for zoom actions and asks every
     * instance to update its enable state.
     *
     * @param newState New state for enable zoom.
     * @param activityData ActivityData
     */
    public static void updateEnableState(boolean newState, 
	ActivityData activityData) {

	// A static flag shared by all actions; updateEnableState(ActivityData) reads it before any
	// activity-type override.
	enable = newState;

	// Calls the no-argument updateEnableState on each registered action.
	Iterator<ZoomShiftGraphAction> it = instances.iterator();
	while(it.hasNext()) {
	    it.next().updateEnableState();
	}
    }

    private static boolean enable = true;

    /**
     * Updates the enable state.
     * @param activityData ActivityData
     */
    public void updateEnableState(ActivityData activityData) {
	// don't enable it if we are animating
	boolean enabled = enable;
	// if we are a numberline then let us turn on the zooms
	ActivityType usrActivity = 
	    activityData.getActivityConfiguration().getActivityType();
	// On a numberline only step-in and step-out are enabled, whatever the flag says; ESTIMATION is
	// always disabled; other activity types follow the shared flag.
	switch(usrActivity) {
	    case NUMBERLINE:
		enabled =  (zoomShiftType == ZOOM_STEP_IN || 
		    zoomShiftType == ZOOM_STEP_OUT);
		break;
	    case ESTIMATION:
		enabled = false;
		break;
	    default:
	}
	setEnabled(enabled);
    }

    /**
     * Updates the enable state.
     */
    public void updateEnableState() {
	// Intentionally left blank.
    }


}
