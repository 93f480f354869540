/*
 * Swing panel that wraps a Grapher for an activity model and wires it to a selection manager and
 * activity data. The constructor builds the SelectionManager first and hands it to a new
 * ActivityData. It then creates the Grapher with this panel, places it in the center, and builds
 * GrapherActions last. Other code reaches the grapher, actions, activity data and selection
 * manager through the getters, and listeners register through the two request methods, which
 * forward to the manager.
 */
package com.ti.eps.nav.host.gui.activities;

import com.ti.education.nspirejdk.activity.model.IActivityModel;
import com.ti.eps.calc.TiCalc;
import com.ti.eps.calc.dbus.DBUSDeviceCode;
import com.ti.eps.calc.math.MathContext;
import com.ti.eps.calc.math.MathEngine;
import com.ti.eps.nav.host.gui.activities.grapher.Grapher;
import com.ti.eps.nav.host.gui.activities.grapher.actions.GrapherActions;
import com.ti.eps.nav.host.gui.selection.Selection;
import com.ti.eps.nav.host.gui.selection.SelectionEvent;
import com.ti.eps.nav.host.gui.selection.SelectionListener;
import com.ti.eps.nav.host.gui.selection.SelectionManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JPanel;

public class GraphSpace extends JPanel implements SelectionListener {

	private static final Logger LOG = Logger.getLogger(GraphSpace.class.getName());

	private static final long serialVersionUID = 1L;

	private ActivityData activityData;
	private Grapher grapher;
	private GrapherActions grapherActions;


	private boolean bShowingCoordsAsExpressions = true;

    /**
     * Created in the constructor before ActivityData, which receives this same manager, so both
     * work from one selection.
     */
    private SelectionManager mySelectionManager;
	
	private IActivityModel activityModel;
	
    /**
     * Math context for the UNIT_NSPIRE_CAS device code, looked up from TiCalc on each call rather
     * than cached.
     */
    private static MathContext getMathContext() {
        return TiCalc.getMathContext(DBUSDeviceCode.UNIT_NSPIRE_CAS);
    }

    private static MathEngine getMathEngine() {
        return getMathContext().getMathEngine();
    }   
	
    public Selection getCurrentSelection() {
	    return mySelectionManager.getSelection();
    }
    
	public IActivityModel getActivityModel() {
		return activityModel;
	}
	
	
    public void requestToAddSelectionListener (SelectionListener sl)
    {
        mySelectionManager.addSelectionListener(sl);
    }

    public void requestToRemoveSelectionListener (SelectionListener sl)
    {
        mySelectionManager.removeSelectionListener(sl);
    }

	
	
	public GraphSpace(IActivityModel activityModel) {
	   this(activityModel, null);
	}
	   
	/**
	 * The second argument goes straight to the Grapher; the one-argument constructor passes null.
	 */
	public GraphSpace(IActivityModel activityModel, IGrapherContextActionProvider contextActionProvider) {
		this.activityModel = activityModel;
		
		setLayout (new BorderLayout());
		
        mySelectionManager = new SelectionManager();
		initData();
		// Built after initData so getActivityData already returns a value when the Grapher
		// receives this panel; getGrapherActions still returns null until the last line of the
		// constructor runs.
		grapher = new Grapher(this, null, contextActionProvider);
		add(grapher, BorderLayout.CENTER);
		grapher.setVisible(true);		
		// The panel is non-opaque, so Swing paints whatever lies behind it wherever the grapher
		// does not paint.
		setOpaque(false);
		setVisible(true);		
		
		grapherActions = new GrapherActions(this);				
	}
	
	public GrapherActions getGrapherActions() {
		return grapherActions;
	}
	
	public SelectionManager getSelectionManager() {
	    return mySelectionManager;
	}
	
	public Grapher getGrapher() {
		return grapher;
	}
	
	public ActivityData getActivityData() {
		return this.activityData;
	}

	private void initData() {
		this.activityData = new ActivityData(this, mySelectionManager);
	}
	
	/**
	 * Fixed factor of 1.5 shared by all instances.
	 */
	public static float getFontScale() {
		return 1.5f;
	}
	   
    public void selectionChanged(SelectionEvent se) {
         // We don't have to do anything.
    }

     
    public void showChildren()
    {
        // Logs this panel and its components four levels deep at FINER; deeper descendants are not
        // visited, and nothing is produced unless the logger is enabled at FINER.
        Component[] ray = this.getComponents();

        LOG.log (Level.FINER, this.toString());

         for (Component c : ray)
        {
            LOG.log (Level.FINER, c.toString());

            Component[] lev1Ray;

            if (c instanceof Container) {

                lev1Ray = ((Container)c).getComponents();

                 for (Component c2 : lev1Ray)
                {
                    LOG.log (Level.FINER, c2.toString());

                     if (c2 instanceof Container) {
                         Component[] lev2Ray = ((Container)c2).getComponents();
                         for (Component c3 : lev2Ray)
                        {
                            LOG.log (Level.FINER, c3.toString());
                     
                             if (c3 instanceof Container) {
                                 Component[] lev3Ray = ((Container)c3).getComponents();
                                 for (Component c4 : lev3Ray)
                                {
                                    LOG.log (Level.FINER, c4.toString());
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    
    public boolean isShowingCoordsAsExpressions() {
        return this.bShowingCoordsAsExpressions;
    }

    /**
     * Only stores the flag; no redraw or event follows from here.
     */
    public void setShowingCoordsAsExpressions(boolean bAsExpressions) {
        this.bShowingCoordsAsExpressions = bAsExpressions;
    }

    public void resetupGrapherDisplay() {
        // Asks the grapher to recalculate every object it holds.
        getGrapher().recalculateAllObjects();
    }
}
