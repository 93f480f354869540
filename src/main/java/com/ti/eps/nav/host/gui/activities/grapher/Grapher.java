/*
 * Draws an interactive graph as a Swing component and answers tooltip and hit queries about what
 * lies under the mouse. Each paint stacks several things in order: the background colour, the
 * background image, the grid, axes and labels, the equation curves, the plotted points, and custom
 * components slotted between them by layer. Equation curves are sampled into paths cached under
 * "name=definition" keys, in a coarse map filled during paint and a fine map filled either in
 * paint or by a daemon timer task. That timer task, running every 200 ms, also turns pending
 * repaint requests into one repaint. Data, configuration, plot and selection events clear the
 * matching caches; the caches are guarded by the Grapher's own lock.
 */
package com.ti.eps.nav.host.gui.activities.grapher;

import com.ti.education.nspirejdk.IMathRenderer;
import com.ti.education.nspirejdk.NspireJDK;
import com.ti.education.nspirejdk.activity.model.IActivityModel;
import com.ti.education.nspirejdk.activity.model.IParticipant;
import com.ti.education.nspirejdk.activity.resources.NamedShape;
import com.ti.education.nspirejdk.utils.UIUtils;
import com.ti.eps.awt.imageFilters.CropFilter;
import com.ti.eps.awt.imageFilters.FilterOp;
import com.ti.eps.awt.imageFilters.FilterUtilities;
import com.ti.eps.calc.TiCalc;
import com.ti.eps.calc.dbus.DBUSDeviceCode;
import com.ti.eps.calc.math.MathContext;
import com.ti.eps.calc.math.MathNumber;
import com.ti.eps.nav.host.gui.activities.AbstractData;
import com.ti.eps.nav.host.gui.activities.ActivityCenterSettings;
import com.ti.eps.nav.host.gui.activities.ActivityConfiguration;
import com.ti.eps.nav.host.gui.activities.ActivityConfigurationEvent;
import com.ti.eps.nav.host.gui.activities.ActivityConfigurationListener;
import com.ti.eps.nav.host.gui.activities.ActivityDataEvent;
import com.ti.eps.nav.host.gui.activities.ActivityDataListener;
import com.ti.eps.nav.host.gui.activities.ActivityGrapherStrings;
import com.ti.eps.nav.host.gui.activities.ActivityPlotConfigurationEvent;
import com.ti.eps.nav.host.gui.activities.ActivityPlotConfigurationListener;
import com.ti.eps.nav.host.gui.activities.ActivitySpaceConfiguration;
import com.ti.eps.nav.host.gui.activities.GraphSpace;
import com.ti.eps.nav.host.gui.activities.IGrapherContextActionProvider;
import com.ti.eps.nav.host.gui.activities.MathNumberFormatter;
import com.ti.eps.nav.host.gui.activities.PlotConfiguration;
import com.ti.eps.nav.host.gui.activities.PlotOption;
import com.ti.eps.nav.host.gui.activities.UserData;
import com.ti.eps.nav.host.gui.activities.UserEquation;
import com.ti.eps.nav.host.gui.activities.UserTuple;
import com.ti.eps.nav.host.gui.activities.WindowSettings;
import com.ti.eps.nav.host.gui.activities.customComponent.CustomComponent;
import com.ti.eps.nav.host.gui.activities.grapher.actions.GrapherActions;
import com.ti.eps.nav.host.gui.activities.grapher.actions.ZoomShiftGraphAction;
import com.ti.eps.nav.host.gui.selection.EquationSelection;
import com.ti.eps.nav.host.gui.selection.Selection;
import com.ti.eps.nav.host.gui.selection.SelectionEvent;
import com.ti.eps.nav.host.gui.selection.SelectionListener;
import com.ti.eps.nav.host.gui.selection.UserDataSelection;
import com.ti.eps.nav.host.gui.utilities.CustomCursors;
import com.ti.eps.nav.host.gui.utilities.InvertFilter;
import com.ti.eps.nav.host.gui.utilities.OldGuiUtils;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JToolTip;
import javax.swing.SwingUtilities;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

/**
 * This component renders the graphical representation of the data attached to
 * the Graph representation of the Activity Center.
 *
 * The Grapher paint the Graph and all of its components, plus equations and
 * points. This is the heart of the Graph. It has an inner component: the
 * Marquee that appears when the user does a drag on a objects.
 */
public class Grapher extends JComponent implements
        ActivityConfigurationListener, ActivityDataListener,
        ActivityPlotConfigurationListener, SelectionListener, ImageObserver {

    private static final long serialVersionUID = 1L;
    private static final Logger LOG = Logger.getLogger(Grapher.class.getName());

    /**
     * Shared by every Grapher instance; turns coordinates into HTML or plain text for the HTML
     * tooltips.
     */
    private static MathNumberFormatter mathNumberFormatter = new MathNumberFormatter();
    private static long numPaint = 0;
    /**
     * Pixels between equation samples along the walked screen axis when a coarse shape is built
     * during paint; a coarse curve is evaluated at every 8th pixel.
     */
    private static final int LO_RES_EQN_STEP_SIZE = 8;
    /**
     * Pixels between samples for the fine shapes kept in equationShapesMap: one evaluation per
     * pixel column (or row, for equations named X...).
     */
    private static final int HIGH_RES_EQN_STEP_SIZE = 1;
    /**
     * Pixels a tick mark extends on each side of its axis, except in device background image mode,
     * where getTickMarks uses 0 and 1 instead.
     */
    private static final int TICK_MARK_HALF_HEIGHT = 6;
    /**
     * Period of RepaintTimerTask. Repaint requests made between two ticks are merged into a single
     * repaint() at the next tick.
     */
    private static final int WAIT_TO_GROUP_REPAINTS = 200; // msec's
    /**
     * Milliseconds finishDataComputation may spend building fine shapes before it stops and leaves
     * the rest for the next timer tick.
     */
    private static final long MAX_COMPUTE_TIME = 66;
    /**
     * Thirty degrees. In isValidDomain, two consecutive segments whose direction angles differ by
     * less than this are joined without evaluating the midpoint.
     */
    private static final double MAX_SLOPE_CHANGE_FOR_CONTINUOUS = Math.PI / 6;
    // Indexed by UserEquation's line style: 0 (never set) and LINE_STYLE_SOLID are solid lines,
    // LINE_STYLE_DASHED is dashed.
    private static final float DASH_PATTERNS[][] = { null, null, {10.0f} };
    /**
     * Stroke width in pixels for the axes, the tick marks and the label arrows.
     */
    private static final float AXES_LINE_WIDTH = 2.0f;
    private static final float GRID_LINE_WIDTH = 1.0f;

    // TODO these should not be constants
    private static final int DEVICE_SRC_IMG_WIDTH = 96;
    private static final int DEVICE_SRC_IMG_HEIGHT = 63;
    private static final int DEVICE_DST_IMG_WIDTH = 95;
    private static final int DEVICE_DST_IMG_HEIGHT = 57;
    /**
     * Chooses the shape and colour used for each plotted point from the plot option, the tuple and
     * its selected and correct state.
     */
    private GrapherShapes grapherShapes = new GrapherShapes();
    /**
     * Converts between equation coordinates and component pixels. It is reset by reset(), which
     * also discards every shape built with the old mapping.
     */
    private GrapherTransformations transform = new GrapherTransformations(this);
    /**
     * Source of activity data, selection manager, activity model and actions used throughout the
     * class.
     */
    private GraphSpace graphSpace;
    /**
     * May be null; getWindowSettings then reads the window settings from the activity
     * configuration on each call, so callers should use that method rather than this field.
     */
    private WindowSettings windowSettings;
    private ActivityConfiguration activityConfiguration;
    /**
     * Display data for each plotted tuple, in paint order, so the last entry is drawn on top. An
     * empty list means the points must be recomputed, which paintPoints does on the next paint; it
     * is cleared by tuple, plot, selection and reset events, under this object's lock.
     */
    private List< PointInformation> pointInformationList = new ArrayList< PointInformation>();
    /**
     * Cached grid and tick mark paths in pixel coordinates. They are null until first built and
     * are set back to null by clearBackground whenever the window mapping may have changed.
     */
    private Shape gridShape = null;
    private Shape tickMarkShape = null;
    /**
     * Time the current paint began; paintDebugInfo uses it to measure the paint's duration.
     */
    private long startTime;
    private final MouseHandler mouseHandler;
    private final Marquee marquee;
    /**
     * Math context used for every equation evaluation in calcShapeForEquation and isValidDomain.
     */
    private static final MathContext JAVA_MC = TiCalc.getMathContext(DBUSDeviceCode.JAVA);

    /**
     * Default pattern showing up to two decimals. recalculateDecimalsShowing replaces the X and Y
     * formatters according to the span of each axis.
     */
    private static final DecimalFormat DEF_DECIMAL_FORMATTER = new DecimalFormat("#####.##");
    private DecimalFormat decimalsToShowFormatterX = DEF_DECIMAL_FORMATTER;
    private DecimalFormat decimalsToShowFormatterY = DEF_DECIMAL_FORMATTER;
    /**
     * Image drawn behind the graph outside device mode. It is cached after the first lookup and
     * dropped by reshape and backgroundImageChanged so the next paint fetches it again.
     */
    private Image backgroundImage;
    /**
     * Rendered label images cached together with the text they were rendered from. paintGrid
     * re-renders a label only when the text in the window settings differs from the cached string.
     */
    private Image bufferedXLabelImage = null;
    private Image bufferedYLabelImage = null;
    private String bufferedXLabelString = null;
    private String bufferedYLabelString = null;

    private Image grapherBackgroundImage = null; // The Background buffered Image
    private boolean grapherBackgroundValid = false; // Indicates whether the background is valid or not
    /**
     * The activity data's background image after the optional crop and invert, cached so the
     * filters run once per image.
     */
    private Image userBackgroundImage;
    /**
     * Offscreen image holding every visible, non-duplicate equation. paintEquations redraws it
     * only when the valid flag is false and otherwise just copies it onto the screen.
     */
    private Image grapherEquationsImage = null;
    private boolean grapherEquationsImageValid = false;
    /**
     * Fine (one-pixel step) paths keyed by equation name + "=" + definition text.
     * getShapeForEquation looks here before the coarse map, so a fine path replaces a coarse one
     * as soon as it exists.
     */
    private Map< String, Shape> equationShapesMap = new HashMap< String, Shape>();
    /**
     * Coarse (eight-pixel step) paths under the same keys, built during paint so that every
     * visible equation can be drawn at once.
     */
    private Map< String, Shape> equationShapesLoResMap = new HashMap< String, Shape>();
    /**
     * Smoothed paint duration in milliseconds, published to the window settings by paintDebugInfo.
     */
    private long avgTime;
    /**
     * Pending repaint count, read and zeroed by RepaintTimerTask. requestRepaint only raises it,
     * so a repaint asked for this way happens at the next timer tick rather than at once.
     */
    private long repaintRequests = 0;
    /**
     * Set when fine shapes remain to be built; RepaintTimerTask then calls finishDataComputation
     * on a tick with no repaint pending.
     */
    private boolean needToFinishComputation = false;
    private long activityDataEvents = 0;
    private long lastShownActivityDataEvents = 0;
    private long lastShownTime = System.currentTimeMillis();
    /**
     * Sorts custom components by ascending layer for painting.
     */
    private Comparator< CustomComponent> customComponentLayerComparator = new CustomComponentLayerComparator();
    /**
     * Pixel coordinates written into equation paths are clamped to plus or minus this value, so a
     * curve shooting far off-screen still yields bounded float coordinates.
     */
    private static final int MAX_PIX_LOCATION = 10000;

    /**
     * Invalidates all computations and recalculates them.
     */
    public void recalculateAllObjects() {
        // Clears the transform and every cached shape, point and image, then schedules a Swing
        // repaint.
        reset(true);
    }

    /**
     * Picks, per axis, how many decimals the coordinate tooltip shows: three significant digits of
     * the axis span. For a span of 20, log10 is 1.30, truncated to 1, minus 3 gives -2, so "." and
     * two "#" are appended to give "######.##". A span of 2000 gives 0 and no decimals. A span of
     * 0.05 gives log10 -1.3, truncated toward zero to -1, minus 3 gives -4, so four decimals.
     */
    private void recalculateDecimalsShowing() {
        WindowSettings windowSettings = getWindowSettings();

        int numDigits = 3;
        int rightDecimal = (int) Math.log10((windowSettings.getXMax() - windowSettings.getXMin())) - numDigits;
        String formatBuf = "######";

        // A negative value means the span needs fractional digits, so the decimal point is added
        // before the loop appends one optional digit per step below zero.
        if (rightDecimal < 0) {
            formatBuf += ".";
        }

        for (int i = 0; i > rightDecimal; i--) {
            formatBuf += "#";
        }

        decimalsToShowFormatterX = new DecimalFormat(formatBuf);

        // Same computation for the Y span, independent of X, so the two axes can show different
        // precision.
        rightDecimal = (int) Math.log10((windowSettings.getYMax() - windowSettings.getYMin())) - numDigits;
        formatBuf = "######";

        if (rightDecimal < 0) {
            formatBuf += ".";
        }

        for (int i = 0; i > rightDecimal; i--) {
            formatBuf += "#";
        }

        decimalsToShowFormatterY = new DecimalFormat(formatBuf);
    }

    /**
     * Constructor
     *
     * @param graphSpace the {@link GraphSpace} for this Grapher
     */
    public Grapher(GraphSpace graphSpace) {
        this(graphSpace, null, null);
    }

    /**
     * Constructor
     *
     * @param graphSpace the {@link GraphSpace} for this Grapher
     * @param windowSettings the {@link WindowSettings} representing the window of the Grapher
     * @param gps the {@link IGrapherContextActionProvider} associated with this Grapher
     */
    public Grapher(GraphSpace graphSpace, WindowSettings windowSettings, IGrapherContextActionProvider gps) {
        // windowSettings may be null here (the one-argument constructor passes null); the activity
        // configuration's settings are then used.
        this.windowSettings = windowSettings;
        this.graphSpace = graphSpace;
        // The mouse handler is built before the listeners are added, but it is only attached by
        // addListeners.
        this.mouseHandler = new MouseHandler(this, this.graphSpace, gps);
        this.marquee = new Marquee();
        this.activityConfiguration = this.graphSpace.getActivityData().getActivityConfiguration();
        // Must run after the marquee field is set, since initUI adds the marquee as a child.
        initUI();
        this.setName(UIUtils.getUIObjectName("pane", ActivityGrapherStrings.lookupMessage("grapher.coordinategraph.area.name")));
        // A non-null tooltip text registers the component with Swing's tooltip manager, so
        // getToolTipText(MouseEvent) is consulted on hover.
        this.setToolTipText("");
        // In device background image mode no data, configuration, plot, selection, mouse or
        // ancestor listener is registered, so the repaint timer never starts and caches change
        // only through direct calls.
        if (!isDeviceBackgroundImageMode()) {
            addListeners();
        }
    }

    public GraphSpace getGraphSpace() {
        return this.graphSpace;
    }

    /**
     * Runs on the repaint timer thread, not the EDT. Computes hi-res shapes for visible equations,
     * giving up after MAX_COMPUTE_TIME (66 ms) once at least one shape was built, and returns
     * false so the next tick continues. Nothing is done while the window is being adjusted. It
     * holds the Grapher's lock, as the paint and the clears of the shape maps do.
     */
    private synchronized boolean finishDataComputation() {
        boolean paintNewEquations = false;
        // Cleared first; if the time budget runs out below, requestComputation sets it again so
        // the next tick resumes.
        this.needToFinishComputation = false;

        if (!getWindowSettings().isAdjusting()) {
            // Works on a copy so hidden equations can be removed without changing the activity
            // data; the backward loop keeps removals from shifting the indices not yet visited.
            List< UserEquation> equations = new ArrayList< UserEquation>(this.graphSpace.getActivityData().getEquations());

            for (int eqIndex = equations.size() - 1; eqIndex >= 0; eqIndex--) {
                if (!equations.get(eqIndex).isShowing()) {
                    equations.remove(eqIndex);
                }
            }

            long startTime = System.currentTimeMillis();

            for (int i = 0; i < equations.size(); i++) {
                // The time check is made only after at least one shape was built, so every call
                // makes progress even when one equation alone takes longer than 66 ms.
                if (paintNewEquations && computationTimeExceeded(startTime)) {
                    requestComputation();
                    return false;
                }

                UserEquation eq = equations.get(i);
                // With false, only the fine map is consulted, so an equation that has just a
                // coarse shape is still refined here.
                if (getShapeForEquation(eq, false) == null) {
                    calcShapeForEquation(this.equationShapesMap, eq, HIGH_RES_EQN_STEP_SIZE);
                    paintNewEquations = true;
                }
            }

            if (paintNewEquations) {
                // The offscreen equation image is marked stale so the next paint redraws it with
                // the new fine shapes.
                this.grapherEquationsImageValid = false;
                requestRepaint(false);
            }
            // True tells RepaintTimerTask that nothing is left to compute.
            return true;
        }
        return true;
    }

    private void requestComputation() {
        this.needToFinishComputation = true;
    }

    private void requestRepaint(boolean immediate) {
        if (immediate) {
            // Both branches only mark a repaint as pending. The count itself matters only in that
            // RepaintTimerTask skips fine-shape computation while it is above zero.
            this.repaintRequests++;
        } else {
            // Just verifies that repaintRequests has one or more pending requests
            this.repaintRequests = this.repaintRequests > 0 ? this.repaintRequests : 1;
        }
    }

    public WindowSettings getWindowSettings() {
        WindowSettings windowSettings = this.windowSettings;
        if (windowSettings == null) {
            windowSettings = this.activityConfiguration.getWindowSettings();
        }

        return windowSettings;
    }

    /**
     * Builds a 5x5 pixel box centred on the point (len / 2 is 2, so from x-2 to x+2).
     */
    private UserEquation[] getEquationHit(Point pt) {
        final int len = 5;
        return getEquationHit(new Rectangle((int) pt.getX() - len / 2, (int) pt.getY() - len / 2, len, len));
    }

    /**
     * Return an array of {@link UserEquation}s that are at the given rectangle's location.
     *
     * @param pt the location
     * @return an array of UserEquations hit
     */
    UserEquation[] getEquationHit(Rectangle pt) {
        ArrayList< UserEquation> selectedEqs = new ArrayList< UserEquation>();
        UserEquation eq;
        List< UserEquation> equations = this.graphSpace.getActivityData().getEquations();

        // Holds the list's monitor while iterating; this excludes only code that also synchronizes
        // on that same list.
        synchronized (equations) {
            try {
                Shape shape = null;
                for (int i = 0; i < equations.size(); i++) {
                    eq = equations.get(i);
                    // A hidden equation that is selected can still be hit, matching the outline
                    // paintEquations draws for it.
                    if (!eq.isShowingOrSelected(this.graphSpace.getSelectionManager())) {
                        continue;
                    }
                    // With true, a coarse path is used when there is no fine one, so an equation
                    // still drawn coarsely can already be hit.
                    shape = getShapeForEquation(eq, true);
                    if (shape == null) {
                        continue;
                    }
                    if (isHit(pt, shape, selectedEqs)) {
                        selectedEqs.add(eq);
                    }
                }
            } catch (RuntimeException ex) {
                LOG.log(Level.SEVERE, ex.getMessage(), ex);
            }
        }
        UserEquation[] eqArray = new UserEquation[selectedEqs.size()];
        for (int i = 0; i < eqArray.length; i++) {
            eqArray[i] = selectedEqs.get(i);
        }
        return eqArray;
    }

    /**
     * Return an array of {@link CustomComponent}s that are at the given point's location.
     *
     * @param pt the location
     * @return an array of CustomComponents hit
     */
    private CustomComponent[] getCustomComponentHit(Point pt) {
        final int len = 5;
        final ArrayList< CustomComponent> selectedObjs = new ArrayList< CustomComponent>();

        // Same 5x5 pixel box as getEquationHit(Point).
        Rectangle ptInEqn = new Rectangle((int) pt.getX() - len / 2, (int) pt.getY() - len / 2, len, len);

        // TODO need to look at this
        List< CustomComponent> inputObjs = this.graphSpace.getActivityData().getCustomComponents();
        List< CustomComponent> objs = new ArrayList< CustomComponent>(inputObjs);
        Collections.sort(objs, this.customComponentLayerComparator);

        synchronized (inputObjs) {
            try {
                Shape shape = null;
                for (int i = 0; i < inputObjs.size(); i++) {
                    CustomComponent component = inputObjs.get(i);
                    // Components that are not showing, or that have no shape, cannot be hit.
                    if (!component.isShowing()) {
                        continue;
                    }
                    shape = component.getShape();
                    if (shape == null) {
                        continue;
                    }
                    if (isHit(ptInEqn, shape, selectedObjs)) {
                        selectedObjs.add(component);
                    }
                }
            } catch (RuntimeException ex) {
                LOG.log(Level.SEVERE, ex.getMessage(), ex);
            }
        }
        final CustomComponent[] arrayObjs = new CustomComponent[selectedObjs.size()];

        for (int i = 0; i < arrayObjs.length; i++) {
            arrayObjs[i] = selectedObjs.get(i);
        }

        return arrayObjs;
    }

    /**
     * Return whether the given shape is at the given rectangle's location.
     *
     * @param pt the location
     * @param shape the Shape to check
     * @param selected the list of selected elements
     * @return true if one of the shape's segments intersects the location
     */
    private boolean isHit(Rectangle pt, Shape shape, ArrayList<? extends AbstractData> selected) {
        // Shape.intersects tests the shape's enclosed interior, which for an open curve would
        // accept points far from the drawn line. So that cheap test only filters, and the walk
        // below tests each segment of the path as a line.
        if (shape.intersects(pt)) {
            Line2D.Float line = null;
            PathIterator iterator = shape.getPathIterator(null);
            float[] prevPt = new float[6];
            float firstX = 0.0f, firstY = 0.0f;
            while (!iterator.isDone()) {
                // A move starts a new subpath and only records its start point, so no line is
                // tested across a break in the curve.
                if (iterator.currentSegment(prevPt) == PathIterator.SEG_MOVETO) {
                    firstX = prevPt[0];
                    firstY = prevPt[1];
                } else {
                    // Tested as a straight line from the previous end point to the first
                    // coordinate pair the iterator returns. For the lineTo-only paths built by
                    // calcShapeForEquation, that is the exact drawn segment.
                    line = new Line2D.Float(firstX, firstY, prevPt[0], prevPt[1]);
                    firstX = prevPt[0];
                    firstY = prevPt[1];

                    if (line.intersects(pt)) {
                        return true;
                    }
                }
                iterator.next();
            }
        }
        return false;
    }

    /**
     * Return the {@link PointInformation} objects of all user tuples at the given location.
     *
     * @param pt the location
     * @return an array of PointInformation objects
     */
    public PointInformation[] getUserTupleHit(Point pt) {
        // Builds a 3x3 pixel box centred on the point, smaller than the 5x5 box used for
        // equations.
        return getUserTupleHit(new Rectangle((int) pt.getX() - 1, (int) pt.getY() - 1, 3, 3));
    }

    /**
     * Return an array of {@link PointInformation} objects that are at the given rectangle's location.
     *
     * @param pt the location
     * @return an array of PointInformation objects
     */
    public PointInformation[] getUserTupleHit(Rectangle pt) {
        // Collect those tuples that were "hit".
        List< PointInformation> points = new ArrayList< PointInformation>();

        // Points are painted in list order, so reversing the copy puts the topmost point first in
        // the result.
        List< PointInformation> pointInformations = new ArrayList< PointInformation>(this.pointInformationList);
        Collections.reverse(pointInformations);
        for (PointInformation pointInformation : pointInformations) {
            // The test box has the size of the point's shape bounds and is centred on the point's
            // screen position, matching how paintComputedPoints centres each shape.
            Rectangle shapeRect = pointInformation.getShapeInformation().getShape().getBounds();
            double x = pointInformation.getScreenPosition().getX();
            double y = pointInformation.getScreenPosition().getY();
            if (pt.intersects((int) (x - shapeRect.width / 2), (int) (y - shapeRect.height / 2), shapeRect.width, shapeRect.height)) {
                points.add(pointInformation);
            }
        }

        // Retrieve all the information of those selected tuples.
        PointInformation[] selectedPoints = new PointInformation[points.size()];

        for (int i = 0; i < selectedPoints.length; i++) {
            selectedPoints[i] = points.get(i);
        }

        return selectedPoints;
    }

    @Override
    public JToolTip createToolTip() {
        JToolTip tip = new JToolTip();
        // Without an activity model, a standard tooltip is used with its font scaled by the
        // graph's font scale. With a model, a non-empty text is rendered as a math image at size
        // 20 and shown in an Editor2DToolTip; an empty text keeps the plain JToolTip created
        // above.
        if (this.graphSpace.getActivityModel() == null) {
            tip = super.createToolTip();
            tip.setFont(OldGuiUtils.scaleFont(tip.getFont(), GraphSpace.getFontScale()));
        } else {
            String text = this.getToolTipText();
            if ((text != null) && (text.length() > 0)) {
                Image image = this.graphSpace.getActivityModel().getMathRenderer().renderMathString(text, true, 20);
                tip = new Editor2DToolTip(image);
            }
        }
        tip.setComponent(this);
        return tip;
    }

    public String getHTMLToolTipText(MouseEvent e) {
        // Used when there is no activity model. Returns an HTML string listing the tuples,
        // equations and custom components under the mouse, or the cursor coordinates when nothing
        // is hit.
        Point2D pos = this.transform.fromComponentToEqn(e.getPoint());

        WindowSettings ws = getWindowSettings();
        Rectangle2D.Double window = new Rectangle2D.Double(ws.getXMin(),
                ws.getYMin(), ws.getXMax() - ws.getXMin(), ws.getYMax() - ws.getYMin());
        // Outside the graph window the tooltip is the empty string, which shows nothing.
        if (!window.contains(pos)) {
            return "";
        } else {
            final StringBuffer buf = new StringBuffer();
            buf.setLength(0);

            PointInformation[] tuples = getUserTupleHit(e.getPoint());
            // Sections are appended in this order: points, then equations, then custom components.
            // Each section is capped at 8 entries by its own index.
            addPointToolTip(buf, tuples);

            UserEquation[] equations = getEquationHit(e.getPoint());
            addEquationToolTip(buf, equations);

            CustomComponent[] comps = getCustomComponentHit(e.getPoint());
            addCustomComponentToolTip(buf, comps);

            // Coordinates are shown only when nothing was hit and the window settings have
            // coordinates turned on.
            if ((buf.length() == 0) && ws.isCoordsOn()) {
                DecimalFormat df = new DecimalFormat("##.###", DecimalFormatSymbols.getInstance(Locale.US));
                // The cursor position is rounded to three decimals by formatting it with US symbols,
                // which Double reads, and parsing it back to a double before it is formatted again.
                formatPoint(buf, Double.valueOf(df.format(pos.getX())).doubleValue(), Double.valueOf(df.format(pos.getY())).doubleValue());
            }

            // Null makes Swing hide the tooltip.
            if (buf.length() == 0) {
                return null;
            }

            requestRepaint(false);

            // The leading "<html>" makes Swing render the text as HTML; no closing tag is needed
            // for that.
            buf.insert(0, "<html>");
            return buf.toString();
        }
    }

    @Override
    public String getToolTipText(MouseEvent e) {
        // Without an activity model the HTML tooltip is used. With a model, plain text lines are
        // built here and later rendered as math by createToolTip.
        if (this.graphSpace.getActivityModel() == null) {
            return getHTMLToolTipText(e);
        } else {
            Point2D pos = this.transform.fromComponentToEqn(e.getPoint());

            WindowSettings ws = getWindowSettings();
            Rectangle2D.Double window = new Rectangle2D.Double(ws.getXMin(),
                    ws.getYMin(), ws.getXMax() - ws.getXMin(), ws.getYMax() - ws.getYMin());
            if (!window.contains(pos)) {
                // Keeps an empty tooltip text, so the component stays registered, while returning
                // null so nothing is shown outside the window.
                this.setToolTipText("");
                return null;
            }

            String retVal = "";
            int len = 0;

            PointInformation[] ts = getUserTupleHit(e.getPoint());
            // len counts every hit passed in so far, not only the lines shown, so the 8-entry cap
            // is shared across the sections. With 10 tuples hit, 8 are listed plus a "more" line
            // for 2, len becomes 10, and any equations hit then produce only their "more" line.
            retVal += addPointToolTip(len, ts);
            len += ts.length;

            UserEquation[] eqs = getEquationHit(e.getPoint());
            retVal += addEquationToolTip(len, eqs);
            len += eqs.length;

            CustomComponent[] objs = getCustomComponentHit(e.getPoint());
            retVal += addCustomComponentToolTip(len, objs);
            len += objs.length;

            if (retVal.length() == 0) {
                if (ws.isCoordsOn()) {
                    // Uses the per-axis formatters from recalculateDecimalsShowing, so the
                    // precision follows the window span.
                    retVal = getFormattedPointFromStrings(this.decimalsToShowFormatterX.format(pos.getX()), this.decimalsToShowFormatterY.format(pos.getY()));
                } else {
                    retVal = null;
                }
            } else if (retVal.charAt(retVal.length() - 1) == '\n') {
                retVal = retVal.substring(0, retVal.length() - 1);
            }
            // An empty text, not null, keeps the Grapher registered with the tooltip manager.
            this.setToolTipText(retVal == null ? "" : retVal);
            return retVal;
        }
    }

    private String addEquationToolTip(int len, UserEquation[] eqns) {
        String str = "";
        for (int i = 0; i < eqns.length; i++) {
            // Once the shared count reaches 8, one "more" line reports the equations not listed;
            // "<" is escaped as "&lt;".
            if (len >= 8) {
                str += ActivityGrapherStrings.formatMessage("activities.grapher.moreToolTipEquations.text", Integer.valueOf(eqns.length - i)).replace("<", "&lt;");
                break;
            }
            UserEquation eq = eqns[i];
            if (eq != null) {
                IParticipant creator = eq.getUser();
                // An equation without a creator ends the listing; the text built so far is
                // returned.
                if (creator == null) {
                    return str;
                }
                str += eq.getAs2DEditorLine();
                // The incremented count is local; the caller adds the full array length on its
                // own.
                len++;
            }
        }
        return str;
    }

    private void addEquationToolTip(StringBuffer buf, UserEquation[] eqs) {
        for (int i = 0; i < eqs.length; i++) {
            // Here the cap counts only this section's entries, so each of the three sections can
            // list up to 8.
            if (i >= 8) {
                buf.append(ActivityGrapherStrings.formatMessage("activities.grapher.moreToolTipEquations.text", Integer.valueOf(eqs.length - i)).replace("<", "&lt;"));
                break;
            }
            buf.append("<table border=0 cellspacing=0 cellpadding=0><tr><td valign=middle>");

            UserEquation eq = eqs[i];
            if (eq != null) {
                IParticipant creator = eq.getUser();
                if (creator == null) {
                    // An equation without a creator ends this section early.
                    return;
                }

                buf.append(eq.getAsHtml());

                buf.append("<td valign=middle>");

                // Only teachers' equations carry a label; students' equations get none.
                if (creator.isTeacher()) {
                    buf.append("&nbsp;[");
                    buf.append(ActivityGrapherStrings.lookupMessage("teacher"));
                    buf.append(']');
                }

                buf.append("</table>");
            }
        }
    }

    private String addCustomComponentToolTip(int len, CustomComponent[] objs) {
        String str = "";
        for (int i = 0; i < objs.length; i++) {
            if (len >= 8) {
                str += ActivityGrapherStrings.formatMessage("activities.grapher.moreToolTipEquations.text", Integer.valueOf(objs.length - i)).replace("<", "&lt;");
                break;
            }
            CustomComponent obj = objs[i];
            if (obj != null) {
                str += obj.getAs2DEditorLine();
            }
            // Unlike the equation variant, the count also advances for null entries.
            len++;
        }
        return str;
    }

    private void addCustomComponentToolTip(StringBuffer buf, CustomComponent[] objs) {
        for (int i = 0; i < objs.length; i++) {
            if (i >= 8) {
                buf.append(ActivityGrapherStrings.formatMessage("activities.grapher.moreToolTipEquations.text", Integer.valueOf(objs.length - i)).replace("<", "&lt;"));
                break;
            }
            buf.append("<table border=0 cellspacing=0 cellpadding=0><tr><td valign=middle>");

            CustomComponent obj = objs[i];
            if (obj != null) {
                buf.append(obj.getAsHtml());
                buf.append("<td valign=middle>");
            }
            buf.append("</table>");
        }
    }

    private String addPointToolTip(int len, PointInformation[] pis) {
        String str = "";
        for (int i = 0; i < pis.length; i++) {
            PointInformation pid = pis[i];
            // Same shared cap as the other string variants, but with the tuple-specific "more"
            // message.
            if (len >= 8) {
                str += ActivityGrapherStrings.formatMessage("activities.grapher.moreToolTipTuples.text", new Object[]{
                    Integer.valueOf(pis.length - i)});
                break;
            }
            if (pid != null) {
                String additionalText;
                // Teachers' points are labelled as teacher; other points are labelled with the
                // participant's display name.
                if (pid.getSrcTuple().getUser().isTeacher()) {
                    additionalText = " [" + ActivityGrapherStrings.lookupMessage("teacher") + "]";
                } else {
                    additionalText = " [" + pid.getSrcTuple().getUser().getDisplayableName() + "]";
                }
                // In expression mode the tuple's original coordinate text is shown instead of its
                // numeric values.
                if (this.graphSpace.isShowingCoordsAsExpressions()) {
                    str += "\\0el {" + pid.getCoordinatesAsExpressions() + "}" + additionalText + '\n';
                } else {
                    str += getFormattedPoint(pid, additionalText);
                }
                len++;
            }
        }
        return str;
    }

    private void addPointToolTip(StringBuffer buf, PointInformation[] pis) {
        for (int i = 0; i < pis.length; i++) {
            if (i >= 8) {
                buf.append(ActivityGrapherStrings.formatMessage("activities.grapher.moreToolTipTuples.text", Integer.valueOf(pis.length - i)));
                break;
            }
            PointInformation pid = pis[i];
            if (pid != null) {
                // Only teachers' points get a label in the HTML tooltip; students' points get
                // none, unlike the plain text variant.
                IParticipant creator = pid.getSrcTuple().getUser();

                StringBuffer signer = new StringBuffer();
                if (creator.isTeacher()) {
                    signer.append(" [" + ActivityGrapherStrings.lookupMessage("teacher") + "]");
                }
                formatPoint(buf, pid, signer.toString());
            }
        }
    }

    private String getFormattedPointFromStrings(String x, String y) {
        return "(" + x + "," + y + ")";
    }

    private String getFormattedPoint(PointInformation pid, String additionalText) {
        String str;
        double mpx = pid.getUserSpaceX().doubleValue();
        double mpy = pid.getUserSpaceY().doubleValue();
        // Double.toString gives full precision, for example "(1.5,2.0)", followed by the label and
        // a newline.
        str = getFormattedPointFromStrings(Double.toString(mpx), Double.toString(mpy));
        return str + additionalText + '\n';
    }

    private void formatPoint(StringBuffer buf, PointInformation theGraphPoint, String additionalText) {
        MathNumber x = theGraphPoint.getUserSpaceX();
        MathNumber y = theGraphPoint.getUserSpaceY();
        // The coordinates are rendered through the shared formatter's HTML form before they are
        // laid out in the table.
        formatPoint(buf, mathNumberFormatter.htmlFormat(x), mathNumberFormatter.htmlFormat(y), additionalText);
    }

    private void formatPoint(StringBuffer buf, double pcx, double pcy) {
        // Used for cursor coordinates: plain doubles, no label.
        formatPoint(buf, mathNumberFormatter.formatNumber(pcx), mathNumberFormatter.formatNumber(pcy), "");
    }

    private void formatPoint(StringBuffer buf, String mpx, String mpy, String additionalText) {
        // Parentheses, numbers and comma sit in separate table cells with fixed spacer widths, so
        // coordinates rendered as HTML line up with their punctuation.
        buf.append("<table border='0' cellspacing='0' cellpadding='0'><tr><td align='top'>(</td><td width='4'></td><td align='center'>" + mpx + "</td><td width='6'></td><td valign='middle'>,</td><td width='6'></td><td align='center'>" + mpy + "</td><td width='4'></td><td align='center'>)</td>");
        if ((additionalText != null) && (additionalText.length() > 0)) {
            buf.append("<td width='6'></td><td align='center'>" + additionalText + "</td>");
        }
        buf.append("</tr></table>");
    }

    @Override
    public void xEntryVisibleChanged(ActivityDataEvent adEvent) {
    }

    @Override
    public void activityDataChanged(ActivityDataEvent adEvent) {
        // Counted only for the debug display.
        this.activityDataEvents++;

        UserEquation[] uds = adEvent.getEquations();
        UserTuple[] ups = adEvent.getUserTuples();
        // An event can carry equations, tuples or both, and each part clears its own caches. An
        // event carrying neither is treated as a change to anything, and clears everything.
        if (uds != null) {
            activityEquationsChanged(adEvent);
        }

        if (ups != null) {
            activityTuplesChanged(adEvent);
        }

        if ((uds == null) && (ups == null)) {
            activityUnspecifiedChanged(adEvent);
        }

        requestRepaint(false);
    }

    /**
     * Drops every equation path, every point and the equation image; all of them are rebuilt on
     * the next paint.
     */
    private void activityUnspecifiedChanged(ActivityDataEvent adEvent) {
        synchronized (this) {
            this.equationShapesMap.clear();
            this.equationShapesLoResMap.clear();
            this.pointInformationList.clear();
            this.grapherEquationsImageValid = false;
        }
    }

    private void activityTuplesChanged(ActivityDataEvent adEvent) {
        synchronized (this) {
            // Points are rebuilt lazily by paintPoints once the list is empty.
            this.pointInformationList.clear();
        }
    }

    private void activityEquationsChanged(ActivityDataEvent adEvent) {
        UserEquation[] uds = adEvent.getEquations();
        synchronized (this) {
            for (int i = 0; i < uds.length; i++) {
                UserEquation ud = uds[i];
                // Must match the key format used by getShapeForEquation and calcShapeForEquation,
                // or stale paths would stay cached.
                String key = ud.getEquationName() + "=" + ud.getAsString();
                // For ATTRIBUTE_CHANGE events the cached paths are kept and only the equation
                // image is redrawn; other event types discard both the fine and the coarse path.
                if (adEvent.getType() != ActivityDataEvent.ATTRIBUTE_CHANGE) {
                    this.equationShapesMap.remove(key);
                    this.equationShapesLoResMap.remove(key);
                }
                this.grapherEquationsImageValid = false;
            }

        }
        // The equation image is stale, so the repaint is requested at once, to run at the next
        // timer tick.
        requestRepaint(true);
    }

    @Override
    public void activityTupleGroupsChanged(ActivityDataEvent adEvent) {
    }

    @Override
    public void activityPlotConfigurationChanged(ActivityPlotConfigurationEvent pdEvent) {
        // Plot settings decide which tuples are shown and how, so the point list is rebuilt;
        // repaint() here goes straight to Swing instead of waiting for the timer.
        synchronized (this) {
            this.pointInformationList.clear();
        }
        repaint();
    }

    @Override
    public void backgroundImageChanged(ActivityConfigurationEvent ev) {
        // Drops both the cached source image and the filtered copies, so getBackgroundImage
        // reloads from the activity data on the next paint.
        this.grapherBackgroundValid = false;
        this.backgroundImage = null;
        this.userBackgroundImage = null;
        this.grapherBackgroundImage = null;
        repaint();
    }

    @Override
    public void activityConfigurationChanged(ActivityConfigurationEvent ev) {
        // The cursor follows the tool mode for every event type, before any early return.
        setCursor();

        if (ev.getEventType() == ActivityConfigurationEvent.EventType.DEVICE_INFORMATION_CHANGE) {
            return;
        }
        // Optimization changes only require the equation image to be redrawn, and that is skipped
        // while the window is being adjusted.
        if (ev.getEventType() == ActivityConfigurationEvent.EventType.OPTIMIZATION_CHANGE) {
            if (!getWindowSettings().isAdjusting()) {
                this.grapherEquationsImageValid = false;
                requestRepaint(false);
            }
        } else if (ev.getEventType() == ActivityConfigurationEvent.EventType.ATTRIBUTE_CHANGE
                || ev.getEventType() == ActivityConfigurationEvent.EventType.INTERVAL_CHANGE) {
            // Attribute and interval changes only drop the grid and tick mark caches.
            clearBackground();
        } else {
            // Any other change resets the transform and all caches; no repaint is queued because
            // the component is painted right below.
            reset(false);
        }
        if (isShowing()) {
            // Paints synchronously when the component is on screen, instead of waiting for the
            // timer.
            paintImmediately(getVisibleRect());
        }
    }

    /**
     * Set the cursor to the current selected tool
     */
    private void setCursor() {
        // Modes other than 0, 1 and 2 leave the current cursor unchanged.
        int mode = getWindowSettings().getCursorMode();
        switch (mode) {
            case 0: // pointer
                this.setCursor(null);
                break;
            case 1: // pan
                this.setCursor(CustomCursors.panCursor);
                break;
            case 2: // magnifier
                this.setCursor(CustomCursors.zoomCursor);
                break;
        }
    }

    /**
     * Paint all the elements of the Grapher: background, equations, objects, axis, grid, etc.
     * @param g the Graphics to use to paint.
     */
    @Override
    protected void paintComponent(Graphics g) {

        // Painting goes on even off the event thread; the wrong thread is only logged.
        if (!SwingUtilities.isEventDispatchThread()) {
            LOG.fine("WRONG THREAD");
        }

        this.startTime = System.currentTimeMillis();
        // Works on a copy of the Graphics so hints and clip changes do not leak to the caller; the
        // copy is disposed at the end.
        Graphics2D g2d = (Graphics2D) g.create();

        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_SPEED);
        g2d.setRenderingHint(RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_DISABLE);
        g2d.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_OFF);
        g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_SPEED);

        //Paint the component layer by layer
        //Layers from 0 to 99: below background image
        //Layers from 100 to 199: over background image
        //Layers from 200 to 299: over grid
        //Layers from 300 to 399: over equations
        //Layers from 400 to 500: over points
        setClippingRegion(g2d);
        // The background fill already happens under the window clip, so the area outside the graph
        // window is left to the non-opaque parent.
        paintGraphBackground(g2d);
        paintCustomComponents(g2d, 0, 99); // -> below background image layer

        paintGrapherBackgroundImage(g2d);
        paintCustomComponents(g2d, 100, 199); // -> over background image layer

        paintGrid(g2d);
        paintCustomComponents(g2d, 200, 299); // -> over grid

        // Reapplies the window clip, intersected with whatever clip the earlier custom components
        // left, before the curves are drawn.
        setClippingRegion(g2d);
        paintEquations(g2d);
        paintCustomComponents(g2d, 300, 399); // -> over equations

        paintPoints(g2d);
        paintCustomComponents(g2d, 400, 500); // -> over points

        paintDebugInfo(g2d);
        g2d.dispose();

    }

    /**
     * Paint the Custom Components.
     * @param g2d the Graphics to use to paint.
     * @param min lower limit for layer
     * @param max upper limit for layer
     */
    private void paintCustomComponents(Graphics2D g2d, int min, int max) {
        // Sorts a copy, so the activity data's list keeps its order. Collections.sort is stable,
        // so components on the same layer paint in list order.
        List< CustomComponent> inputObjs = this.graphSpace.getActivityData().getCustomComponents();
        List< CustomComponent> objs = new ArrayList< CustomComponent>(inputObjs);
        Collections.sort(objs, this.customComponentLayerComparator);

        for (CustomComponent obj : objs) {
            // Layers are ascending, so the first component above max ends the pass.
            if (obj.getLayer() > max) {
                //since list ordered by layer, no need to check more components
                break;
            }
            if (obj.getLayer() < min) {
                continue;
            }
            try {
                // Each component draws itself with this Grapher's transform; a failure is logged
                // and the remaining components still paint.
                obj.paintComponent(this, g2d, this.transform);
            } catch (Exception e) {
                LOG.log(Level.WARNING, "Error Painting Component", e);
            }
        }
    }

    /**
     * Paint the background image into the buffered image.
     *
     * @param g2d the Graphics2D to paint to
     */
    private void paintGrapherBackgroundImage(Graphics2D g2d) {
        // Drawn at the origin; the buffer may be larger than the component after a shrink, and the
        // clip keeps the excess out.
        g2d.drawImage(getGrapherBackgroundImage(), 0, 0, this);
    }

    /**
     * Retrieve a buffered Image containing the contents of the background.
     *
     * @return a buffered Image with the background
     */
    private Image getGrapherBackgroundImage() {
        this.grapherBackgroundValid = false; // always repaint the background

        synchronized (this) {
            if (!this.grapherBackgroundValid) {
                this.grapherBackgroundValid = true;
                // backgroundImage is null the very first time paint is called, so we must create it
                if ((this.grapherBackgroundImage == null) || (this.grapherBackgroundImage.getHeight(this) < getHeight()) || (this.grapherBackgroundImage.getWidth(this) < getWidth())) {
                    this.grapherBackgroundImage = new BufferedImage(getWidth(), getHeight(), BufferedImage.TYPE_4BYTE_ABGR);
                }

                Graphics2D g2d = (Graphics2D) this.grapherBackgroundImage.getGraphics();
                int height = getHeight();
                int width = getWidth();
                g2d.setClip(0, 0, width, height);
                g2d.setColor(getBackgroundColor());
                // Cleared to transparent, so the components of layers 0 to 99 show where no image is
                g2d.setBackground(new Color(0, 0, 0, 0));
                // clearRect fills with the transparent background colour set just above, not with
                // the current drawing colour.
                g2d.clearRect(0, 0, width, height);

                paintBackgroundImage(g2d);
                g2d.dispose();
            }
        }
        return this.grapherBackgroundImage;
    }

    private Color getSelectionColor() {
        return ActivityCenterSettings.getSelectionColor();
    }

    private Color getBackgroundColor() {
        return ActivityCenterSettings.getBackgroundColor();
    }

    private Color getAxesColor() {
        return ActivityCenterSettings.getAxesColor();
    }

    private Color getAxesLabelColor() {
        return ActivityCenterSettings.getAxesLabelColor();
    }

    private Color getGridColor() {
        return ActivityCenterSettings.getGridColor();
    }

    private Color getTickMarkColor() {
        return ActivityCenterSettings.getTickMarkColor();
    }

    /**
     * Paint the background of the Graph.
     * @param g2d the Graphics2D to use to paint.
     */
    private void paintGraphBackground(Graphics2D g2d) {
        g2d.setColor(getBackgroundColor());
        g2d.fillRect(0, 0, getWidth(), getHeight());
    }

    private void setClippingRegion(Graphics2D g2d) {
        WindowSettings ws = getWindowSettings();
        // Screen y grows downward, so the window's yMax maps to the top edge and yMin to the
        // bottom.
        double minX = this.transform.fromEqnToScreenX(ws.getXMin());
        double maxX = this.transform.fromEqnToScreenX(ws.getXMax());
        double minY = this.transform.fromEqnToScreenY(ws.getYMax());
        double maxY = this.transform.fromEqnToScreenY(ws.getYMin());

        // One pixel is added so the far edge is included: from 10.0 to 410.0 gives a width of 401,
        // covering pixels 10 through 410.
        int w = (int) (maxX - minX) + 1;
        int h = (int) (maxY - minY) + 1;
        Rectangle2D clipRect = new Rectangle2D.Double((int) minX, (int) minY, w, h);

        // Restrict the window area to the current clip
        Rectangle origBounds = g2d.getClipBounds();
        // The window rectangle only narrows the existing clip and never widens it.
        clipRect = clipRect.createIntersection(origBounds);
        g2d.setClip(clipRect);
    }

    private Image getBackgroundImage() {
        Image uBackgroundImage = this.userBackgroundImage;

        // The activity data's image is fetched once and cached. An image of exactly 96x63 pixels
        // is cropped to its top-left 95x57 region and inverted.
        if ((uBackgroundImage == null) && (this.graphSpace.getActivityData().getBackgroundImage() != null)) {
            uBackgroundImage = this.graphSpace.getActivityData().getBackgroundImage();
            if ((uBackgroundImage.getWidth(this) == DEVICE_SRC_IMG_WIDTH)
                    && (uBackgroundImage.getHeight(this) == DEVICE_SRC_IMG_HEIGHT)) {

                uBackgroundImage = FilterUtilities.applyFilter(uBackgroundImage, new FilterOp[] {
                        new CropFilter(0, 0, DEVICE_DST_IMG_WIDTH, DEVICE_DST_IMG_HEIGHT),
                        new InvertFilter() }).getDestinationImage();
            }
            this.userBackgroundImage = uBackgroundImage;
        }

        // Outside device mode the first image found is cached in backgroundImage and reused until
        // it is cleared.
        if (!isDeviceBackgroundImageMode()) {
            if (this.backgroundImage != null) {
                return this.backgroundImage;
            } else {
                if (uBackgroundImage != null) {
                    this.backgroundImage = uBackgroundImage;
                }
                return this.backgroundImage;
            }

        } else {
            // In device background image mode only an image of the device's size is used.
            if ((uBackgroundImage != null)
                    && (uBackgroundImage.getWidth(this) == DEVICE_DST_IMG_WIDTH)
                    && (uBackgroundImage.getHeight(this) == DEVICE_DST_IMG_HEIGHT)) {
                return uBackgroundImage;
            }
        }
        return null;
    }

    /**
     * Paint the Background Image
     * @param g2d the Graphics2D to use to paint.
     */
    private void paintBackgroundImage(Graphics2D g2d) {
        Image backgroundImage = getBackgroundImage();
        if (backgroundImage != null) {
            int compWidth = getWidth();
            int imgWidth = backgroundImage.getWidth(this);
            int compHeight = getHeight();
            int imgHeight = backgroundImage.getHeight(this);
            // Centred in the component: a 95x57 image in a 400x300 component is drawn at (152,
            // 121); a larger image gets negative offsets and is cropped evenly on both sides.
            g2d.drawImage(backgroundImage, (compWidth - imgWidth) / 2, (compHeight - imgHeight) / 2, this);
        }
    }

    /**
     * Paint the grid, the axes, the tick marks and the axes labels.
     */
    private void paintGrid(Graphics2D g2d) {
        WindowSettings ws = getWindowSettings();

        if (ws.isGridOn()) {
            g2d.setColor(getGridColor());
            g2d.setStroke(new BasicStroke(GRID_LINE_WIDTH, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER,
                    GRID_LINE_WIDTH));
            Shape grid = getGrid();
            if (grid instanceof java.awt.geom.Rectangle2D) {
                g2d.fill(grid);
            } else {
                g2d.draw(grid);
            }
        }

        // Draw the Axes
        Point2D xMin = this.transform.fromEqnToScreen(new Point2D.Double(ws.getXMin(), 0));
        Point2D xMax = this.transform.fromEqnToScreen(new Point2D.Double(ws.getXMax(), 0));
        Point2D yMax = this.transform.fromEqnToScreen(new Point2D.Double(0, ws.getYMax()));
        Point2D yMin = this.transform.fromEqnToScreen(new Point2D.Double(0, ws.getYMin()));

        if (ws.isAxesOn()) {
            g2d.setColor(getAxesColor());

            g2d.setStroke(new BasicStroke(AXES_LINE_WIDTH, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 1f));

            // In device background image mode the axes are 1 pixel wide.
            if (isDeviceBackgroundImageMode()) {
                // In device mode the 1-pixel stroke replaces the 2-pixel axis stroke.
                g2d.setStroke(new BasicStroke(1f));
            }

            g2d.draw(new Line2D.Double(xMin.getX(), xMin.getY(), xMax.getX(), xMax.getY()));
            g2d.draw(new Line2D.Double(yMin.getX(), yMin.getY(), yMax.getX(), yMax.getY()));

            // Draw the Tick marks
            g2d.setColor(getTickMarkColor());
            g2d.setStroke(new BasicStroke(AXES_LINE_WIDTH, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 1f));
            // The tick mark path may be empty when ticks would be too dense (see
            // isShowGridAndTickMarks).
            Shape tickMarkShape = getTickMarks();
            if (tickMarkShape instanceof Area) {
                g2d.fill(tickMarkShape);
            } else {
                g2d.draw(tickMarkShape);
            }
        }

        // Draw the Axes Labels
        if (ws.isShowingLabels()) {
            // One path serves both arrows; it is reset before the Y arrow is built.
            final GeneralPath arrow = new GeneralPath();
            g2d.setStroke(new BasicStroke(AXES_LINE_WIDTH, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 5));

            Font oldFont = g2d.getFont();
            // A font three times the current size is used to measure and draw labels that are not
            // rendered as math images.
            Font font3x = OldGuiUtils.scaleFont(oldFont, 3.0f);
            g2d.setFont(font3x);
            FontMetrics fontMetrics = g2d.getFontMetrics(font3x);

            int stringHeight = fontMetrics.getAscent();
            // The arrowhead half width is a quarter of the ascent: an ascent of 36 gives 9 pixels.
            int half = stringHeight / 4; // arrow half width

            IActivityModel activityModel = this.graphSpace.getActivityModel();
            IMathRenderer mathRenderer = null;
            if (activityModel != null) {
                mathRenderer = activityModel.getMathRenderer();
            }

            String xLabel = ws.getXLabel();
            if ((xLabel != null) && !"".equals(xLabel)) {

                // A label is rendered again only when its text differs from the cached string.
                if ((mathRenderer != null) && !xLabel.equals(this.bufferedXLabelString)) {
                    this.bufferedXLabelImage = mathRenderer.renderMathString(xLabel, false, 20);
                    this.bufferedXLabelString = xLabel;
                }

                int stringWidth;
                if (this.bufferedXLabelImage != null) {
                    stringWidth = this.bufferedXLabelImage.getWidth(this);
                } else {
                    stringWidth = fontMetrics.stringWidth(xLabel);
                }
                // Places the arrow tip one pixel left of the window's right edge. With xMax at
                // 500, a width of 40 and half of 9: x = 442, and the tip x + 40 + 8 + 9 = 499.
                float x = (float) xMax.getX() - stringWidth - half - 9;

                float y = (int) xMax.getY();

                // A shaft from the label's start to the tip, then a triangular head back from the
                // tip.
                arrow.moveTo(x, y);
                arrow.lineTo((x + stringWidth + 8 + half), y);
                arrow.lineTo((x + stringWidth + 8), (y - half));
                arrow.lineTo((x + stringWidth + 8), (y + half));
                arrow.lineTo((x + stringWidth + 8 + half), y);

                g2d.setColor(getAxesColor());
                g2d.fill(arrow);
                g2d.draw(arrow);
                g2d.setColor(getAxesLabelColor());
                if (this.bufferedXLabelImage != null) {
                    // The image's top-left corner sits on the axis, so the label hangs below it.
                    // Text is drawn with its baseline one ascent below the axis for the same
                    // effect.
                    g2d.drawImage(this.bufferedXLabelImage, (int) x, (int) y, this);
                } else {
                    g2d.drawString(xLabel, x, y + fontMetrics.getAscent());
                }
            }

            String yLabel = ws.getYLabel();
            if ((yLabel != null) && !"".equals(yLabel)) {
                fontMetrics.stringWidth(yLabel);
                float x = (int) yMax.getX();
                // The shaft starts one ascent plus half below the top edge and ends exactly at it
                // (y - ascent - half equals yMax's screen y); the head's base lies half a width
                // below the top.
                float y = (float) yMax.getY() + fontMetrics.getAscent() + half;

                arrow.reset();
                arrow.moveTo(x, y);
                arrow.lineTo(x, (y - fontMetrics.getAscent() - half));
                arrow.lineTo((x - half), (y - fontMetrics.getAscent()));
                arrow.lineTo((x + half), (y - fontMetrics.getAscent()));
                arrow.lineTo(x, (y - fontMetrics.getAscent() - half));
                g2d.setColor(getAxesColor());
                g2d.fill(arrow);
                g2d.draw(arrow);
                g2d.setColor(getAxesLabelColor());
                if ((mathRenderer != null) && !yLabel.equals(this.bufferedYLabelString)) {
                    this.bufferedYLabelImage = mathRenderer.renderMathString(yLabel, false, 20);
                    this.bufferedYLabelString = yLabel;
                }
                if (this.bufferedYLabelImage != null) {
                    // The image is placed half a width right of the axis and half a width below
                    // the top edge; plain text goes 8 pixels right, with its baseline at the
                    // shaft's lower end.
                    g2d.drawImage(this.bufferedYLabelImage, (int) x + half, (int) yMax.getY() + half, this);

                } else {
                    g2d.drawString(yLabel, x + 8, y);
                }
            }
            // Restores the font so the later layers are not drawn at triple size.
            g2d.setFont(oldFont);
        }
    }

    /**
     * Generates the shape for the tick marks on the axes.
     *
     * @return a Shape containing the tick marks
     */
    private Shape getTickMarks() {
        // The cache holds only a path that passed the density check; an empty result is rebuilt on
        // each call.
        if (this.tickMarkShape != null) {
            return this.tickMarkShape;
        }
        WindowSettings ws = getWindowSettings();
        final double xScl = ws.getXScl();
        final double yScl = ws.getYScl();

        // Tick indices in units of the scale, one extra at each end. For -10..10 with scale 1 this
        // gives -11..11, and the loop emits ticks at -11 through 10.
        double xStart = ws.getXMin() / xScl - 1;
        double xEnd = ws.getXMax() / xScl + 1;
        double yStart = ws.getYMin() / yScl - 1;
        double yEnd = ws.getYMax() / yScl + 1;
        Dimension paneSize = getSize();

        double neededX = xEnd - xStart;
        double neededY = yEnd - yStart;

        Shape tickMarkShape = null;

        // Tick marks are shorter in device background image mode
        int negativeOffset = (isDeviceBackgroundImageMode()) ? 0 : TICK_MARK_HALF_HEIGHT;
        int positiveOffset = (isDeviceBackgroundImageMode()) ? 1 : TICK_MARK_HALF_HEIGHT;

        // Generate the tick marks if they will be clearly visible
        if (isShowGridAndTickMarks(neededX, neededY, paneSize)) {
            final GeneralPath path = new GeneralPath();

            // Draw lines going down the X axis.
            for (long i = (long) xStart; i < xEnd; i++) {
                // The center point is the position on the X axis
                // The sibling points are on either side of the axis
                Point2D center = this.transform.fromEqnToScreen(new Point2D.Double(i * xScl, 0));
                Point2D sibling1 = new Point2D.Double(center.getX(), center.getY() - positiveOffset);
                Point2D sibling2 = new Point2D.Double(center.getX(), center.getY() + negativeOffset);
                path.moveTo((float) getValInPaintRange(sibling1.getX()),
                        (float) getValInPaintRange(sibling1.getY()));
                path.lineTo((float) getValInPaintRange(sibling2.getX()),
                        (float) getValInPaintRange(sibling2.getY()));
            }
            // Draw lines going across the Y axis.
            for (long i = (long) yStart; i < yEnd; i++) {
                // The center point is the position on the Y axis
                // The sibling points are on either side of the axis
                Point2D center = this.transform.fromEqnToScreen(new Point2D.Double(0, i * yScl));
                Point2D sibling1 = new Point2D.Double(center.getX() - negativeOffset, center.getY());
                Point2D sibling2 = new Point2D.Double(center.getX() + positiveOffset, center.getY());
                path.moveTo((float) getValInPaintRange(sibling1.getX()),
                        (float) getValInPaintRange(sibling1.getY()));
                path.lineTo((float) getValInPaintRange(sibling2.getX()),
                        (float) getValInPaintRange(sibling2.getY()));
            }
            // Cached only when built; a too-dense configuration returns a fresh empty path without
            // caching it.
            this.tickMarkShape = path;
            tickMarkShape = this.tickMarkShape;
        } else {
            tickMarkShape = new GeneralPath();
        }

        return tickMarkShape;
    }

    /**
     * Generates the shape for the grid.
     *
     * @return a Shape containing the grid
     */
    private Shape getGrid() {
        // return the cached grid if it is available
        if (this.gridShape != null) {
            return this.gridShape;
        }

        WindowSettings ws = getWindowSettings();

        final double xScl = ws.getXScl();
        final double yScl = ws.getYScl();

        // The casts truncate toward zero before the extra line is added, so lines run past the
        // window on every side and the clip trims them.
        long xGridStart = (long) (ws.getXMin() / xScl) - 1;
        long xGridEnd = (long) (ws.getXMax() / xScl) + 1;
        long yGridStart = (long) (ws.getYMin() / yScl) - 1;
        long yGridEnd = (long) (ws.getYMax() / yScl) + 1;
        Dimension paneSize = getSize();
        double neededX = xGridEnd - xGridStart;
        double neededY = yGridEnd - yGridStart;

        // Should not happen
        if ((neededX < 0) || (neededY < 0)) {
            LOG.warning("Invalid grid");
        }

        // Generates the grid if it will be clearly visible
        if (isShowGridAndTickMarks(neededX, neededY, paneSize)) {
            final GeneralPath path = new GeneralPath();

            for (long i = xGridStart; i < xGridEnd; i++) {
                // Each vertical line spans from the lowest to the highest grid row, not just the
                // window.
                Point2D p1 = this.transform.fromEqnToScreen(new Point2D.Double(i * xScl, yGridEnd * yScl));
                Point2D p2 = this.transform.fromEqnToScreen(new Point2D.Double(i * xScl, yGridStart * yScl));
                path.moveTo((float) getValInPaintRange(p1.getX()),
                        (float) getValInPaintRange(p1.getY()));
                path.lineTo((float) getValInPaintRange(p2.getX()),
                        (float) getValInPaintRange(p2.getY()));
            }
            for (long i = yGridStart; i < yGridEnd; i++) {
                Point2D p1 = this.transform.fromEqnToScreen(new Point2D.Double(xGridStart * xScl, i * yScl));
                Point2D p2 = this.transform.fromEqnToScreen(new Point2D.Double(xGridEnd * xScl, i * yScl));
                path.moveTo((float) getValInPaintRange(p1.getX()),
                        (float) getValInPaintRange(p1.getY()));
                path.lineTo((float) getValInPaintRange(p2.getX()),
                        (float) getValInPaintRange(p2.getY()));
            }
            // Cached only when built; too dense a grid returns an uncached empty path, rebuilt on
            // the next call.
            this.gridShape = path;
            return this.gridShape;
        } else {
            return new GeneralPath();
        }
    }

    /**
     * Checks if the grid and tickmarks can be generated based on density: If either dimension will cause more than 1/setLimit
     * gridlines to fall within the bounds of the Grapher, then display nothing.
     */
    private boolean isShowGridAndTickMarks(double eqnSpaceX, double eqnSpaceY, Dimension paneSize) {
        int setLimit = 8;
        /*
         * 1 pixel is considered enough to draw the grid given
         * that the gridlines are 1 pixel wide.
         */
        if (isDeviceBackgroundImageMode()) {
            setLimit = 1;
        }
        // Both axes must pass. With a 400x300 pane and a limit of 8, fewer than 50 vertical and
        // fewer than 37.5 horizontal lines are needed: -10..10 at scale 1 needs 22 and passes,
        // while scale 0.1 needs 202 and shows nothing. In device mode the limit of 1 allows up to
        // one line per pixel.
        boolean isInValidRegion = ((eqnSpaceX < paneSize.getWidth() / setLimit) && (eqnSpaceY < paneSize.getHeight() / setLimit));

        return isInValidRegion;
    }

    private static boolean isInValidRange(double eqnValX) {
        return true;
    }

    /**
     * Check if the given value must be taken as is, or if it must be limited (to constraint it into the valid range where to
     * draw). if it is necessary to limit it, retun the limit.
     *
     * @param eqnVal the value to plot onto the Graph
     * @return the constrained value to plot
     */
    private double getValInPaintRange(double eqnVal) {
        if (isInValidRange(eqnVal)) {
            return eqnVal;
        } else {
            return 0;
        }
    }

    /**
     * If it is necessary to limit it, retun the limit. Doesn't have to be the same limit as getValInPaintRange
     */
    private double getPixelValInPaintRange(double value) {
        // Keeps path coordinates bounded: 25000 becomes 10000, and -1e300 or negative infinity
        // becomes -10000. NaN fails the comparison and is returned unchanged.
        if (Math.abs(value) >= MAX_PIX_LOCATION) {
            return (value < 0) ? -MAX_PIX_LOCATION : MAX_PIX_LOCATION;
        }
        return value;
    }

    public void paintUserData(Graphics2D g2d, UserData ud) {
    }

    private void paintEquations(Graphics2D g2d) {
        // create a modifiable list of equations so that hidden ones can be removed without affecting the activity data
        List< UserEquation> equations = new ArrayList< UserEquation>(this.graphSpace.getActivityData().getEquations());
        for (int eqIndex = equations.size() - 1; eqIndex >= 0; eqIndex--) {
            if (!equations.get(eqIndex).isShowing()) {
                equations.remove(eqIndex);
            }
        }
        UserEquation eq;
        Shape shapes[] = null;
        List< UserEquation> selEqs = null;
        // A mixed user data selection is narrowed to its equations and wrapped in an
        // EquationSelection, so one code path handles both. With no equations in it, the selection
        // stays as it is and selEqs stays null.
        Selection sel = this.graphSpace.getSelectionManager().getSelection();

        if (sel instanceof UserDataSelection) {
            //Data has to be classified by type
            UserData[] selectedData = ((UserDataSelection) sel).getUserData();
            List< UserEquation> eqns = new ArrayList< UserEquation>();
            for (int dataIndex = 0; dataIndex < selectedData.length; dataIndex++) {
                if (selectedData[dataIndex] instanceof UserEquation) {
                    eqns.add((UserEquation) selectedData[dataIndex]);
                }
            }
            if (eqns.size() > 0) {
                UserEquation[] eqnsArray = new UserEquation[eqns.size()];
                sel = new EquationSelection(this.graphSpace, eqns.toArray(eqnsArray));
            }
        }
        if (sel instanceof EquationSelection) {
            selEqs = new ArrayList< UserEquation>(((EquationSelection) sel).getUserDataAsList());
        }
        boolean paintNewEquations = false;

        // The whole refresh runs under this object's lock, which finishDataComputation on the
        // timer thread and the event handlers that clear the maps also take.
        synchronized (this) {
            // The image is refreshed only when it is stale and some equation is visible; with none
            // visible nothing is drawn and the flag stays false.
            if ((equations.size() > 0) && !this.grapherEquationsImageValid) {

                // Marked valid before drawing. finishDataComputation below may set it back to
                // false, which makes the following paint redraw the image once more.
                this.grapherEquationsImageValid = true;

                if ((this.grapherEquationsImage == null)
                        || (this.grapherEquationsImage.getHeight(this) < getHeight())
                        || (this.grapherEquationsImage.getWidth(this) < getWidth())) {
                    this.grapherEquationsImage = new BufferedImage(getWidth(), getHeight(), BufferedImage.TYPE_4BYTE_ABGR);
                }
                Graphics2D eqns_g = (Graphics2D) this.grapherEquationsImage.getGraphics();
                // Uses the window clip of the paint Graphics, so curves in the image stop at the
                // window edge.
                eqns_g.setClip(g2d.getClip());

                // The CLEAR composite wipes the reused image to fully transparent whatever the
                // colour, then SRC_OVER restores normal drawing.
                eqns_g.setComposite(AlphaComposite.getInstance(AlphaComposite.CLEAR, 0.0f));
                eqns_g.setColor(getBackgroundColor());
                eqns_g.fillRect(0, 0, this.grapherEquationsImage.getWidth(this),
                        this.grapherEquationsImage.getHeight(this));
                eqns_g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));

                for (int i = 0; i < equations.size(); i++) {
                    eq = equations.get(i);
                    // With true, either map counts, so a coarse path is built only for an equation
                    // that has no path at all; every visible equation then has something to draw.
                    if (getShapeForEquation(eq, true) == null) {
                        calcShapeForEquation(this.equationShapesLoResMap, eq, LO_RES_EQN_STEP_SIZE);
                    }
                }
                if (!getWindowSettings().isAdjusting()) {
                    // The lo-res shapes without a hi-res one are the visible equations still
                    // drawn coarsely (hi-res shapes of hidden or custom equations are not counted).
                    // Up to 4 are refined right here during the paint; 5 or more are handed to
                    // the timer thread through requestComputation.
                    int missingEqs = 0;
                    for (String key : this.equationShapesLoResMap.keySet()) {
                        missingEqs += this.equationShapesMap.containsKey(key) ? 0 : 1;
                    }
                    if (missingEqs != 0) {
                        if (missingEqs < 5) {
                            // Runs on the paint thread; the lock is reentrant, so the refinement
                            // happens inside this paint, and the loop below already picks up the
                            // new fine paths.
                            finishDataComputation();
                        } else {
                            paintNewEquations = true;
                        }
                    }
                }
                // Paint them backwards so that the first one defined is on top
                for (int i = equations.size() - 1; i >= 0; i--) {
                    eq = equations.get(i);
                    Shape eqShape = getShapeForEquation(eq, true);
                    if (eqShape != null) {
                        // ignore equations whose definitions are the same as
                        // one that is already drawn
                        boolean isDup = false;
                        // An equation is skipped when an earlier one has the same name and
                        // definition and a weight at least as large. For two identical y = x^2
                        // entries of weight 2, only the first is drawn; if the second had weight
                        // 4, both are drawn, with the heavier one underneath.
                        for (int dupIdx = 0; dupIdx < i; dupIdx++) {
                            UserEquation dupEq = equations.get(dupIdx);
                            if (eq.getAsString().equals(dupEq.getAsString())
                                    && eq.getEquationName().equals(dupEq.getEquationName())
                                    && (eq.getLineWeight() <= dupEq.getLineWeight())) {
                                isDup = true;
                                break;
                            }
                        }
                        if (!isDup) {
                            paintEquation(eqns_g, eq, eqShape, false);
                        }
                    }
                }
                eqns_g.dispose();
            }
            //Paint the equations
            if (equations.size() > 0) {
                // The image is copied even when it was not refreshed in this paint.
                g2d.drawImage(this.grapherEquationsImage, 0, 0, this);
            }

            // compute the selected equations in high resolution
            if (selEqs != null) {
                for (int i = 0; i < selEqs.size(); i++) {
                    eq = selEqs.get(i);
                    // Builds a fine path only when neither map holds any path, which is the case
                    // for a selected equation that is hidden and so got no coarse shape above.
                    if (eq.isValid() && (getShapeForEquation(eq, true) == null)) {
                        calcShapeForEquation(this.equationShapesMap, eq, HIGH_RES_EQN_STEP_SIZE);
                    }
                }
            }

            if (selEqs != null) {
                shapes = new Shape[selEqs.size()];
                for (int i = 0; i < selEqs.size(); i++) {
                    shapes[i] = getShapeForEquation(selEqs.get(i), true);
                    if (shapes[i] == null) {
                        eq = selEqs.get(i);
                    }
                }
            }
            // Selected equations are drawn straight onto the screen after the image, with the
            // thick selection stroke, so their outline sits above every other curve.
            if ((selEqs != null) && (shapes != null)) {
                // Paint the selected equations on top
                for (int i = 0; i < selEqs.size(); i++) {
                    paintEquation(g2d, selEqs.get(i), shapes[i], true);
                }
            }
            if (paintNewEquations) {
                LOG.finer("paintEquations was unable to paint all equations in time.  Scheduling computation in other thread");
                requestComputation();
            }
        }
    }

    /**
     * Returns a cached path, fine first and then coarse; if neither exists, a fine path is
     * computed synchronously under the lock, cached and returned.
     */
    public synchronized Shape getShapeFromEquation(UserEquation ud) {
        Shape shape = getShapeForEquation(ud, true);
        if (shape == null) {
            calcShapeForEquation(this.equationShapesMap, ud, HIGH_RES_EQN_STEP_SIZE);
            shape = getShapeForEquation(ud, true);
        }
        return shape;
    }

    /**
     * Paint the equation in the correct style onto the Grapher.
     *
     * @param g2d the Graphics2D context to use
     * @param ud the {@link UserEquation} to paint
     * @param shape the {@link Shape} of the equation
     * @param outline whether the equation is painted as selected
     */
    private void paintEquation(Graphics2D g2d, UserEquation ud, Shape shape, boolean outline) {
        // Picks one of three styles: selection outline (6 px, selection colour), correct answer (5
        // px, correct colour, when correct answers are shown), or the equation's own weight in a
        // participant, teacher or student colour. The line style indexes DASH_PATTERNS, so it must
        // be 0, 1 or 2.
        ActivitySpaceConfiguration activitySpaceConfig = this.graphSpace.getActivityData().getActivityConfiguration().getActivitySpaceConfiguration();
        IParticipant user = ud.getUser();
        if (shape != null) {
            if (outline) {
                g2d.setColor(getSelectionColor());
                g2d.setStroke(new BasicStroke(6.0f, BasicStroke.CAP_ROUND,
                        BasicStroke.JOIN_ROUND, 1f, DASH_PATTERNS[ud.getLineStyle()], 0.0f));
            } else if (ud.isCorrect() && this.graphSpace.getActivityData().isShowingCorrect()) {
                g2d.setStroke(new BasicStroke(5.0f, BasicStroke.CAP_ROUND,
                        BasicStroke.JOIN_ROUND, 1f, DASH_PATTERNS[ud.getLineStyle()], 0.0f));
                g2d.setColor(ActivityCenterSettings.getCorrectColor());
            } else {
                g2d.setStroke(new BasicStroke(ud.getLineWeight(), BasicStroke.CAP_ROUND,
                        BasicStroke.JOIN_ROUND, 1f, DASH_PATTERNS[ud.getLineStyle()], 0.0f));
                if (activitySpaceConfig.isStudentIndividualized()) {
                    // When students are individualized, each participant's own decoration colour
                    // replaces the shared teacher and student colours.
                    g2d.setColor(NspireJDK.getParticipantDecorator().getDecoration(user).getColor());
                } else {
                    if (user.isTeacher()) {
                        g2d.setColor(ActivityCenterSettings.getDefaultTeacherColor());
                    } else {
                        g2d.setColor(ActivityCenterSettings.getDefaultStudentColor());
                    }
                }
            }
            g2d.draw(shape);
        } else {
            LOG.warning("Equation shape was null");
        }
    }

    private void paintPoints(Graphics2D g2d) {
        // An empty list is the signal to recompute, so a graph with no visible points recomputes
        // on every paint.
        synchronized (this) {
            // Build the display elements
            if (this.pointInformationList.size() == 0) {
                computePoints();
            }
            // Paint the computed display elements
            paintComputedPoints(g2d);
        }
    }

    /**
     * Compute the display information of the points of all plots that are on: first the unselected points, then the
     * selected ones, with the active plot after the others each time.
     */
    private void computePoints() {
        LOG.fine("computePoints()");
        PlotConfiguration plotConfig = this.graphSpace.getActivityData().getPlotConfiguration();
        PlotOption currentPlotOption = plotConfig.getActivePlotOption();
        if (LOG.isLoggable(Level.FINE)) {
            LOG.fine("numPlots=" + plotConfig.getNumPlots());
        }
        // Two passes, unselected then selected, each doing the non-active plots before the active
        // one. Because the list is painted in order, selected points lie above the others, and
        // within each pass the active plot lies above the rest.
        for (int i = 0; i < plotConfig.getNumPlots(); i++) {
            PlotOption plotOption = plotConfig.getPlotOption(i);
            if ((plotOption != null) && !plotOption.equals(currentPlotOption)) {
                if (plotOption.isOn()) {
                    computePoints(plotConfig, plotOption, false);
                }
            } else {
                if (LOG.isLoggable(Level.FINE)) {
                    // This branch is also reached when plotOption is null.
                    LOG.fine("skipping plot " + i + " isCurrent=" + (plotOption != null && plotOption.equals(currentPlotOption)));
                }
            }
        }
        if ((currentPlotOption != null) && currentPlotOption.isOn()) {
            computePoints(plotConfig, currentPlotOption, false);
        }

        for (int i = 0; i < plotConfig.getNumPlots(); i++) {
            PlotOption plotOption = plotConfig.getPlotOption(i);
            if ((plotOption != null) && !plotOption.equals(currentPlotOption)) {
                if (plotOption.isOn()) {
                    computePoints(plotConfig, plotOption, true);
                }
            }
        }
        if ((currentPlotOption != null) && currentPlotOption.isOn()) {
            computePoints(plotConfig, currentPlotOption, true);
        }
    }

    private void computePoints(PlotConfiguration plotConfig, PlotOption plotOption, boolean selected) {
        // Only a UserDataSelection marks tuples as selected; any other selection type leaves every
        // tuple unselected.
        Selection sel = this.graphSpace.getSelectionManager().getSelection();

        if (plotOption.isValid()) {
            List< UserTuple> tuples = this.graphSpace.getActivityData().getUserTuples(plotOption.getTupleGroup(), false);
            if (tuples != null) {
                if (LOG.isLoggable(Level.FINEST)) {
                    LOG.finest("computing points for plot " + plotOption.getPlotID());
                }
                try {
                    // Tuples are visited from last to first, so the first tuple is added last and
                    // therefore painted on top and hit first.
                    for (int i = tuples.size() - 1; i >= 0; i--) {
                        UserTuple tuple = tuples.get(i);
                        boolean isSelected = ((sel instanceof UserDataSelection) && ((UserDataSelection) sel).contains(tuple));
                        boolean isCorrect = this.graphSpace.getActivityData().isShowingCorrect() && tuple.isCorrect();
                        // The isSelected == selected test places each shown tuple in exactly one
                        // of the two passes.
                        if (tuple.isShowingOrSelected(this.graphSpace.getSelectionManager())
                                && (isSelected == selected)) {
                            computePoint(plotConfig, plotOption, tuple, isSelected, isCorrect);
                        }
                    }
                } catch (Exception e) {
                    LOG.log(Level.SEVERE, e.getMessage(), e);
                    requestRepaint(false);
                }
            } else {
                if (LOG.isLoggable(Level.FINEST)) {
                    LOG.finest("plot " + plotOption.getPlotID() + " has no points");
                }
            }
        } else {
            if (LOG.isLoggable(Level.FINEST)) {
                LOG.finest("plot " + plotOption.getPlotID() + " is not valid");
            }
        }
    }

    private void computePoint(PlotConfiguration config, PlotOption option, UserTuple userTuple, boolean isSelected,
            boolean isCorrect) {
        ActivitySpaceConfiguration activitySpaceConfig = this.graphSpace.getActivityData().getActivityConfiguration().getActivitySpaceConfiguration();

        // The plot option chooses which of the tuple's values serve as x and y.
        MathNumber x = userTuple.getValue(option.getPlotGroupX());
        MathNumber y = userTuple.getValue(option.getPlotGroupY());
        String xString = userTuple.getStringValue(option.getPlotGroupX());
        String yString = userTuple.getStringValue(option.getPlotGroupY());
        Point2D pt2d = new Point2D.Double(x.doubleValue(), y.doubleValue());

        // Get the screen position for the display element.
        Point2D screenPosition = this.transform.fromEqnToScreen((Point2D) pt2d.clone());

        GrapherShapes.ShapeInformation shapeInformation = this.grapherShapes.getShapeInformationForPoint(activitySpaceConfig, option, userTuple, isSelected, isCorrect);

        // Cache the display point object for events
        PointInformation pointInfo = new PointInformation(userTuple, shapeInformation, x, y, (Point2D) screenPosition.clone(), isSelected);
        // Kept so tooltips in expression mode can show the tuple's original coordinate text.
        String asExpressions = "(" + xString + "," + yString + ")";
        pointInfo.setCoordinateExpressionPresentation(asExpressions);
        this.pointInformationList.add(pointInfo);
    }

    /**
     * Paint the computed display elements
     * @param g2d the Graphics2D to use
     */
    private void paintComputedPoints(Graphics2D g2d) {
        // Paint the computed display elements
        ArrayList< PointInformation> pointInfoList = new ArrayList< PointInformation>(this.pointInformationList);
        for (int i = 0; i < pointInfoList.size(); i++) {
            PointInformation pointInfo = pointInfoList.get(i);

            UserTuple ut = pointInfo.getSrcTuple();
            Point2D screenPosition = pointInfo.getScreenPosition();
            NamedShape namedShape = pointInfo.getShapeInformation().getShape();
            boolean hasShape = (namedShape != null);

            g2d.setStroke(new BasicStroke(ut.getLineWeight(), BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 1f, DASH_PATTERNS[0], 0.0f));
            AffineTransform oldTransform = g2d.getTransform();
            AffineTransform imgAt = (AffineTransform) oldTransform.clone();
            Paint originalPaint = g2d.getPaint();
            Color color = pointInfo.getShapeInformation().getColor();
            double shapeScale = 1.0;
            if (hasShape) {
                try {
                    Rectangle2D bounds = namedShape.getBounds2D();
                    // Translates so the centre of the shape's bounds lands on the screen position.
                    // Bounds (-4, -4, 8, 8) give an offset of 0, so the shape is drawn straight at
                    // the point; bounds (0, 0, 10, 10) give 5, so it is drawn from (sx - 5, sy -
                    // 5).
                    double xoffset = bounds.getWidth() * shapeScale / 2 + bounds.getMinX() * shapeScale;
                    double yoffset = bounds.getHeight() * shapeScale / 2 + bounds.getMinY() * shapeScale;
                    imgAt.translate(getValInPaintRange(screenPosition.getX() - xoffset),
                            getValInPaintRange(screenPosition.getY() - yoffset));
                    imgAt.scale(shapeScale, shapeScale);
                    g2d.setTransform(imgAt);
                    g2d.setColor(color);
                    // The shape is filled in its colour and then outlined with a thin black
                    // stroke.
                    g2d.fill(namedShape);
                    g2d.setStroke(new BasicStroke(0.5f));
                    g2d.setColor(Color.BLACK);
                    g2d.draw(namedShape);

                } catch (Exception e) {
                    LOG.log(Level.SEVERE, e.getMessage(), e);
                } catch (Error e) {
                    LOG.log(Level.SEVERE, e.getMessage(), e);
                }

            }
            g2d.setPaint(originalPaint);
            g2d.setTransform(oldTransform);
        }
    }

    private Shape getShapeForEquation(UserEquation ud, boolean autoCompute) {
        // With autoCompute false only the fine map is read; with true the coarse map is the
        // fallback. Nothing is computed here either way. The cast holds because
        // calcShapeForEquation is the only code that puts paths into these maps.
        String key = ud.getEquationName() + "=" + ud.getAsString();
        GeneralPath path = (GeneralPath) this.equationShapesMap.get(key);
        if (autoCompute && (path == null)) {
            path = (GeneralPath) this.equationShapesLoResMap.get(key);
        }
        return path;
    }

    private GeneralPath calcShapeForEquation(Map< String, Shape> shapeMap, UserEquation ud, long stepSize) {
        // Samples the equation across the window in screen pixels and joins accepted samples into
        // one path of moveTo and lineTo segments, leaving breaks where samples are rejected. The
        // result is stored in the given map under the name=definition key.
        GeneralPath path = new GeneralPath();
        String eqName = ud.getEquationName();
        try {
            WindowSettings ws = getWindowSettings();
            Point2D screenMinPt = this.transform.fromEqnToScreen(new Point2D.Double(ws.getXMin(), ws.getYMin()));
            Point2D screenMaxPt = this.transform.fromEqnToScreen(new Point2D.Double(ws.getXMax(), ws.getYMax()));

            Map< String, Number> vars = new HashMap< String, Number>();
            boolean lineToPoint = false;
            // Double.MIN_VALUE is the smallest positive double, not the most negative; the segment
            // built from this start point is never tested, because eqnSegment is still null on the
            // first sample.
            Point2D.Double previousEqnPt = new Point2D.Double(Double.MIN_VALUE, Double.MIN_VALUE);
            // Used to keep track of the last screen point
            Point2D lastScreenPt = new Point2D.Double(Double.MIN_VALUE, Double.MIN_VALUE);
            Point2D screenPt = new Point2D.Double();
            Line2D.Double eqnSegment = null;

            boolean lastWasVertical;
            long startWalk;
            long endWalk;
            String independentVar;
            // An equation whose name starts with "X" gives x as a function of y, so screen rows
            // are walked from the top (yMax) to the bottom (yMin). Other equations give y as a
            // function of x and walk columns from left to right.
            if ((eqName != null) && eqName.startsWith("X")) {
                lastWasVertical = true;
                startWalk = (int) screenMaxPt.getY();
                endWalk = (int) screenMinPt.getY();
                independentVar = "Y";
            } else {
                lastWasVertical = false;
                startWalk = (int) screenMinPt.getX();
                endWalk = (int) screenMaxPt.getX();
                independentVar = "X";
            }
            boolean sampleGap = false;
            long sampleGapGap = 0;
            // The walk advances by stepSize, or by one pixel while a gap is being resampled.
            for (long walk = startWalk; walk < endWalk; walk += sampleGap ? 1 : stepSize) {
                double eqx = 0, eqy = 0;
                Point2D eqPoint;
                if (lastWasVertical) {
                    eqy = this.transform.fromScreenToEqnY(walk);
                    vars.put(independentVar, new Double(eqy));
                    eqx = ud.evaluate(vars, JAVA_MC).doubleValue();
                } else {
                    eqx = this.transform.fromScreenToEqnX(walk);
                    vars.put(independentVar, new Double(eqx));
                    eqy = ud.evaluate(vars, JAVA_MC).doubleValue();
                }

                // The evaluated coordinate is mapped to pixels, then the walked coordinate is
                // replaced by the exact pixel walked, so rounding in the transform cannot shift
                // samples along the walk.
                eqPoint = new Point2D.Double(getValInPaintRange(eqx), getValInPaintRange(eqy));
                screenPt.setLocation(eqPoint.getX(), eqPoint.getY());
                this.transform.fromEqnToScreen(screenPt);
                if (lastWasVertical) {
                    screenPt.setLocation(screenPt.getX(), walk);
                } else {
                    screenPt.setLocation(walk, screenPt.getY());
                }

                Line2D.Double seg = new Line2D.Double(previousEqnPt, eqPoint);

                // A continuous equation skips the domain test. For the others, the first sample is
                // always rejected because there is no previous segment yet.
                if (isValidRange(screenPt) && (ud.isContinuous() == Boolean.TRUE || isValidDomain(eqnSegment, seg, ud, vars))) {
                    if (lineToPoint) {
                        path.lineTo((float) getPixelValInPaintRange(screenPt.getX()),
                                (float) getPixelValInPaintRange(screenPt.getY()));
                    } else {
                        path.moveTo((float) getPixelValInPaintRange(screenPt.getX()),
                                (float) getPixelValInPaintRange(screenPt.getY()));
                    }
                    lineToPoint = true;
                } else {
                    // Go back and sample the gap pixel by pixel
                    if (!sampleGap && (stepSize > 1)) {
                        // A rejected coarse sample at walk W steps back to W - 8; the continue
                        // adds one pixel, so W - 7 through W + 9 are sampled one pixel at a time
                        // (17 samples while the counter falls from 16 to -1), after which the
                        // 8-pixel steps resume at W + 17.
                        walk -= stepSize;
                        sampleGap = true;
                        sampleGapGap = 2 * stepSize;
                        continue;
                    }
                    // A rejection with nothing left to resample ends the subpath; the next
                    // accepted sample starts a new one with moveTo.
                    lineToPoint = false;
                }
                if (sampleGap) {
                    sampleGapGap--;
                    if (sampleGapGap < 0) {
                        sampleGap = false;
                    }
                }
                // Updated for rejected samples too, so the next domain test compares against the
                // segment that just failed.
                previousEqnPt = (Point2D.Double) eqPoint;
                eqnSegment = seg;
                lastScreenPt.setLocation(screenPt);
            }
        } catch (Exception ex) {
            LOG.log(Level.SEVERE, ex.getMessage(), ex);
            LOG.log(Level.WARNING, "Failed to calc shape for equation " + ud.getAsString());
        }
        String equationData = ud.getAsString();
        shapeMap.put(eqName + "=" + equationData, path);
        return path;
    }

    private static final boolean isValidRange(Point2D screenPt) {
        if (isInValidRange(screenPt.getY()) && isInValidRange(screenPt.getX())) {
            return true;
        }
        return false;
    }

    private void paintDebugInfo(Graphics2D g2d) {
        long currTime = System.currentTimeMillis();
        long time = currTime - this.startTime;

        final boolean DEBUGGING = false;

        if (DEBUGGING) {
            g2d.setColor(java.awt.Color.green);
            Font bogusFont = OldGuiUtils.scaleFont(g2d.getFont(), GraphSpace.getFontScale());
            bogusFont = OldGuiUtils.scaleFont(bogusFont, GraphSpace.getFontScale());
            g2d.setFont(bogusFont);
            g2d.drawString("Paint # " + numPaint++ + ".", 100, 100);
            g2d.drawString("Time = " + time + "ms.", 100, 150);
            g2d.drawString("# Equations = " + this.graphSpace.getActivityData().getEquations().size(), 100, 200);
            g2d.drawString("# Lo-res Equation Shapes = " + this.equationShapesLoResMap.size(), 100, 250);
            g2d.drawString("# Hi-res Equation Shapes = " + this.equationShapesMap.size() + ".", 100, 300);
            g2d.drawString("# Points = " + this.pointInformationList.size(), 100, 350);

            g2d.drawString("# Data Updates = " + this.activityDataEvents, 100, 400);
            if (this.lastShownActivityDataEvents > 0) {
                double timeShown = currTime - this.lastShownTime;
                if (timeShown > 0) {
                    double updatesPS = 1000 * ((double) (this.activityDataEvents - this.lastShownActivityDataEvents)) / timeShown;
                    g2d.drawString("# Data Updates/Second = " + updatesPS, 100, 450);
                }
            }
            this.lastShownTime = System.currentTimeMillis();
            this.lastShownActivityDataEvents = this.activityDataEvents;
        }

        // The first measured paint seeds the average. After that it moves 1% toward each new time
        // in integer arithmetic: an average of 20 and a paint of 120 ms give (1980 + 120) / 100 =
        // 21.
        if (this.avgTime == 0) {
            this.avgTime = time;
        } else {
            this.avgTime = (99 * this.avgTime + time) / 100;
            WindowSettings ws = getWindowSettings();
            ws.setAvgPaintTime(this.avgTime);

            if (LOG.isLoggable(Level.FINEST)) {
                LOG.finest("paintComponent took " + time + "ms");
            }
        }
    }

    /**
     * Determine whether a point lies in the domain of the equation.
     *
     * @param prevEqnSegment the previous segment, in equation space
     * @param nextEqnSegment the segment to be drawn, in equation space
     * @param ud the equation we're projecting onto the Grapher
     * @param vars the variables at this point
     * @return true if there is a previous segment, the next segment is finite and either both segments have approximately
     * the same slope or the value of the equation at the midpoint of the next segment lies strictly between the values at
     * its endpoints; false otherwise.
     */
    private static final boolean isValidDomain(Line2D prevEqnSegment, Line2D nextEqnSegment, UserEquation ud,
            Map< String, Number> vars) {
        // If there is no previous path set, or the current value is invalid, don't change this point
        if (prevEqnSegment == null) {
            return false;
        }

        // A segment with any infinite or NaN endpoint is rejected, which breaks the curve at
        // points where the equation is undefined.
        if (Double.isInfinite(nextEqnSegment.getY1()) || Double.isInfinite(nextEqnSegment.getX1())) {
            return false;
        } else if (Double.isNaN(nextEqnSegment.getY1()) || Double.isNaN(nextEqnSegment.getX1())) {
            return false;
        } else if (Double.isInfinite(nextEqnSegment.getY2()) || Double.isInfinite(nextEqnSegment.getX2())) {
            return false;
        } else if (Double.isNaN(nextEqnSegment.getY2()) || Double.isNaN(nextEqnSegment.getX2())) {
            return false;
        }

        String eqName = ud.getEquationName();
        double prevSlope = 0;
        double nextSlope = 0;
        // For X equations the slope is dx/dy, so near-vertical curves compare as near-flat.
        if ((eqName != null) && eqName.startsWith("X")) {
            // Note y and x reversed here. Slopes here are for a graph if you rotated the
            // image 90 degrees
            prevSlope = (prevEqnSegment.getX2() - prevEqnSegment.getX1())
                    / (prevEqnSegment.getY2() - prevEqnSegment.getY1());
            nextSlope = (nextEqnSegment.getX2() - nextEqnSegment.getX1())
                    / (nextEqnSegment.getY2() - nextEqnSegment.getY1());
        } else {
            prevSlope = (prevEqnSegment.getY2() - prevEqnSegment.getY1())
                    / (prevEqnSegment.getX2() - prevEqnSegment.getX1());
            nextSlope = (nextEqnSegment.getY2() - nextEqnSegment.getY1())
                    / (nextEqnSegment.getX2() - nextEqnSegment.getX1());
        }
        // Compares direction angles rather than raw slopes, so infinite slopes map to plus or
        // minus 90 degrees. Slopes 1 and 1.5 (45 and 56.3 degrees) differ by 11.3 degrees and are
        // accepted; slopes 1 and -1 differ by 90 degrees and go on to the midpoint test. A NaN
        // slope fails the comparison and also goes on to that test.
        if (Math.abs(Math.atan(prevSlope) - Math.atan(nextSlope)) < MAX_SLOPE_CHANGE_FOR_CONTINUOUS) {
            return true;
        }
        boolean accept;
        if ((eqName != null) && eqName.startsWith("X")) {
            // Want to make sure that the y values of nextEqnSegment's endpoints surround the value of the y
            // value at the midpoint of nextEqnSegment. If they don't then the discontinuity can only be fixed
            // by extending the lines past the endpoints of nextEqnSegment
            vars.put("Y", new Double((nextEqnSegment.getY1() + nextEqnSegment.getY2()) / 2));
            // The shared vars map is overwritten here; the caller sets the independent variable
            // again before its next evaluation.
            double midX = ud.evaluate(vars, JAVA_MC).doubleValue();
            accept = inStrictOrder(nextEqnSegment.getX1(), midX, nextEqnSegment.getX2());
        } else {
            vars.put("X", new Double((nextEqnSegment.getX1() + nextEqnSegment.getX2()) / 2));
            double midY = ud.evaluate(vars, JAVA_MC).doubleValue();
            // For y = x^3 between x = 1 and 2, the values 1, 3.375 and 8 are in strict order, so
            // the segment is kept. A value at the midpoint lying outside its endpoints indicates a
            // jump between them, and the segment is rejected.
            accept = inStrictOrder(nextEqnSegment.getY1(), midY, nextEqnSegment.getY2());
        }
        return accept;
    }

    private static final boolean inStrictOrder(double val1, double val2, double val3) {
        // True only for strictly increasing or strictly decreasing triples: (1, 2, 3) and (3, 2,
        // 1) pass, (1, 3, 2) fails, and any equal pair such as (2, 2, 5) fails.
        if (val1 < val2) {
            return val2 < val3;
        } else if (val1 > val2) {
            return val2 > val3;
        } else {
            return false;
        }
    }

    @Override
    public void reshape(int x, int y, int width, int height) {
        // Runs before super.reshape so getX and the other getters still return the old bounds.
        // Only a real change to position or size drops the background image and resets every
        // cache.
        if ((x != getX()) || (y != getY()) || (width != getWidth()) || (height != getHeight())) {
            this.backgroundImage = null;
            reset(true);
        }
        super.reshape(x, y, width, height);
    }

    private void reset(boolean pRepaint) {
        // All derived state is cleared under the lock that paint and the timer computation take;
        // the repaint is requested afterwards, outside it.
        synchronized (this) {
            this.transform.reset();
            this.equationShapesMap.clear();
            this.equationShapesLoResMap.clear();
            this.pointInformationList.clear();
            this.grapherEquationsImageValid = false;
            clearBackground();
            // The axis spans may have changed, so the tooltip precision is recomputed as well.
            recalculateDecimalsShowing();
        }
        if (pRepaint) {
            repaint();
        }
    }

    private void clearBackground() {
        // Drops the grid and tick mark paths so they are rebuilt with the current window and size.
        this.gridShape = null;
        this.tickMarkShape = null;
        this.grapherBackgroundValid = false;
    }

    /**
     * Return the {@link GrapherTransformations} object associated with this Grapher.
     * @return the GrapherTransformations object
     */
    GrapherTransformations getTransform() {
        return this.transform;
    }

    @Override
    public Dimension getMinimumSize() {
        return new Dimension(105, 63);
    }

    @Override
    public Dimension getPreferredSize() {
        // Follows the visible size of the graph space.
        return this.graphSpace.getVisibleRect().getSize();
    }

    @Override
    public Dimension getMaximumSize() {
        return new Dimension(840, 504);
    }

    /**
     * Call this method to show a new Marquee at the given location.
     *
     * @param rectangle the rectangle to draw
     */
    public void resizeMarquee(Rectangle rectangle) {
        this.marquee.setBounds(rectangle);
        this.marquee.setVisible(true);
    }

    public void hideMarquee() {
        if (this.marquee.isVisible()) {
            this.marquee.setVisible(false);
        }
    }

    private void initUI() {
        // Non-opaque because the paint fills only the graph window, so Swing must paint the parent
        // underneath.
        setOpaque(false);
        // A flow layout without gaps holds the single marquee child.
        setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
        // Initialize the Marquee
        this.marquee.setVisible(false);
        this.add(this.marquee);
    }

    private void addListeners() {
        this.graphSpace.getActivityData().addActivityDataListener(this);
        this.graphSpace.getActivityData().getActivityConfiguration().addActivityConfigurationListener(this);
        this.graphSpace.getActivityData().getPlotConfiguration().addPlotConfigurationListener(this);
        addMouseListener(this.mouseHandler);
        this.graphSpace.getSelectionManager().addSelectionListener(this);
        // Starts the repaint timer when the component gains an ancestor and stops it when it loses
        // one.
        addAncestorListener(new GrapherAncestorListener());
    }

    @Override
    public void selectionChanged(SelectionEvent e) {
        synchronized (this) {
            // The selection decides both point styling and paint order, so the point list is
            // rebuilt on the next paint.
            this.pointInformationList.clear();
        }
        requestRepaint(false);
    }

    @Override
    public void teacherMaskingChanged(ActivityDataEvent adEvent) {
    }

    @Override
    public void activityDataCleared(ActivityDataEvent adEvent) {
    }

    /**
     * Retrieve the screen dimension of the window area of the Grapher.
     *
     * @return the inner dimension
     */
    public Dimension getInnerDimension() {
        WindowSettings ws = getWindowSettings();
        // Pixel size of the graph window; yMax gives the top edge. Unlike setClippingRegion, no
        // extra pixel is added.
        int minX = (int) this.transform.fromEqnToScreenX(ws.getXMin());
        int maxX = (int) this.transform.fromEqnToScreenX(ws.getXMax());
        int minY = (int) this.transform.fromEqnToScreenY(ws.getYMax());
        int maxY = (int) this.transform.fromEqnToScreenY(ws.getYMin());
        return new Dimension(maxX - minX, maxY - minY);
    }

    /**
     * Check if a computation started at the given time has run longer than allowed.
     *
     * @return true if the computation time is exceeded
     */
    private static boolean computationTimeExceeded(long startTime) {
        // True once more than 66 ms have passed since startTime.
        return (System.currentTimeMillis() - startTime) > MAX_COMPUTE_TIME;
    }

    private boolean isDeviceBackgroundImageMode() {
        return getWindowSettings().isBackgroundImageMode();
    }

    public void updateGapherZoomBasedOnMouseWheelChange(int wheelChangeAmount, long ts) {
        GrapherActions actions = this.graphSpace.getGrapherActions();
        // A positive wheel amount zooms in a little, any other amount zooms out a little. The
        // action runs at once with the DO_IMMEDIATE command and the event's timestamp.
        Action zoomAction = wheelChangeAmount > 0 ? actions.getZoomPlusLittle() : actions.getZoomMinusLittle();
        zoomAction.actionPerformed(new ActionEvent(this, 0, ZoomShiftGraphAction.DO_IMMEDIATE, ts, 0));
    }

    /**
     * Timer task that handles repaint requests. Repaints are grouped to minimize excess repainting.
     */
    private class RepaintTimerTask extends TimerTask {

        @Override
        public void run() {
            try {
                // Fine shapes are computed only on ticks with no repaint pending, so the pending
                // repaint is issued right away instead of waiting behind the computation.
                if (Grapher.this.repaintRequests == 0) {
                    if (Grapher.this.needToFinishComputation) {
                        long start = System.currentTimeMillis();
                        // finishDataComputation returns false when it ran out of time, which keeps
                        // the flag set for the next tick.
                        Grapher.this.needToFinishComputation = !finishDataComputation();
                        long ct = System.currentTimeMillis() - start;
                        LOG.fine("Compute time = " + ct);
                    }
                }
            } catch (Exception ex) {
                LOG.log(Level.WARNING, "Error during equation processing", ex);
                // After a failure the computation is retried on the next tick.
                Grapher.this.needToFinishComputation = true;
            } finally {
                // Issued in finally, so a pending repaint goes out even when the computation
                // failed. Swing's repaint() may be called from this timer thread.
                if (Grapher.this.repaintRequests > 0) {
                    Grapher.this.repaintRequests = 0;
                    repaint();
                }
            }
        }
    }

    private class GrapherAncestorListener implements AncestorListener {

        private Timer timer;

        public GrapherAncestorListener() {
            super();
        }

        @Override
        public synchronized void ancestorAdded(AncestorEvent event) {
            if (this.timer == null) {
                // A daemon timer, so it does not keep the JVM alive. It first runs immediately and
                // then every 200 ms.
                this.timer = new Timer("GrapherRepaintTimer", true);
                TimerTask timerTask = new RepaintTimerTask();
                this.timer.schedule(timerTask, 0, WAIT_TO_GROUP_REPAINTS);
            }
        }

        @Override
        public void ancestorMoved(AncestorEvent event) {
        }

        @Override
        public synchronized void ancestorRemoved(AncestorEvent event) {
            // Cancelling stops the timer thread. A later ancestorAdded creates a new timer, since
            // a cancelled one cannot be rescheduled.
            if (this.timer != null) {
                this.timer.cancel();
                this.timer = null;
            }
        }
    }

    /* Comparator to order custom components by their layer */
    private class CustomComponentLayerComparator implements Comparator< CustomComponent> {
        public int compare(CustomComponent o1, CustomComponent o2) {
            // Orders components by ascending layer, which paintCustomComponents needs for its
            // early break.
            return Integer.valueOf(o1.getLayer()).compareTo(o2.getLayer());
        }
    }
}
