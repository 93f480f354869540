package com.ti.eps.nav.host.gui.activities;

import com.ti.eps.calc.dbus.DBUSDeviceCode;
import com.ti.eps.nav.host.gui.activities.estimation.EstimationConfiguration;
import com.ti.eps.nav.host.gui.activities.numberline.NumberlineConfiguration;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

/**
 * <p> This class contains the configuration information for the current
 *     Activity.
 */
public class ActivityConfiguration {
	// LOGGER
   private static final Logger LOG = Logger.getLogger(ActivityConfiguration.class.getName());

	/** List of listeners for ActivityConfigurationEvent */
	private final List activityConfigurationListeners = new ArrayList();

	// Configuration data...
	private ActivityData             activityData;
	private ActivitySpaceConfiguration activitySpaceConfiguration;
	private CursorConfiguration        cursorConfiguration;
	private EquationConfiguration      equationConfiguration;
	private ListConfiguration          listConfiguration;
	private FormConfiguration          formConfiguration;
	private NumberlineConfiguration    numberlineConfiguration;
	private EstimationConfiguration    estimationConfiguration;
	private WindowSettings          graphSettings;
	private PlotConfiguration          plotConfiguration;

	/**
	 * Construct an ActivityConfiguration.
	 *
	 * @param activityData The ActivityData
	 */
	ActivityConfiguration(ActivityData activityData) {
		this.activityData = activityData;

		// The window settings are created first and linked back before the sub-configurations, so
		// that anything built after this point can already reach them through this object.
		graphSettings = new WindowSettings();
		graphSettings.setActivityConfiguration(this);

		activitySpaceConfiguration = new ActivitySpaceConfiguration(this);
		equationConfiguration = new EquationConfiguration(this);
		cursorConfiguration   = new CursorConfiguration(this);
		listConfiguration 	 = new ListConfiguration(this);
		formConfiguration 	 = new FormConfiguration(this);
		// The plot configuration gets the ActivityData rather than this object, unlike its
		// siblings, so it is not linked back to this ActivityConfiguration.
		plotConfiguration 	 = new PlotConfiguration(activityData);
		numberlineConfiguration = new NumberlineConfiguration(this);
		estimationConfiguration = new EstimationConfiguration(this);
	}

	/**
	 * Only the plot configuration is cleared; the other sub-configurations keep their state.
	 */
	void clearData() {
		plotConfiguration.clearData();
	}

	public ActivityData getActivityData() { return activityData; }

	/**
	 * Get the ActivityType.
	 *
	 * @return the ActivityType
	 */
	public ActivityType getActivityType() {
		return getActivitySpaceConfiguration().getActivityType();
	}

	/**
	 * Set the ActivityType.
	 *
	 * @param activityType the ActivityType
	 */
	public void setActivityType(ActivityType activityType) {
		getActivitySpaceConfiguration().setActivityType(activityType);
	}

	/** Initiate Activity */
	void startActivity() {
		// Dispatches on the activity type held by the activity space configuration; any type
		// without a case below, such as a plot-only type, starts nothing.
		switch ( activitySpaceConfiguration.getActivityType() ) {
		case EQUATION:
			equationConfiguration.startActivity();
			break;
		case CURSOR:
			cursorConfiguration.startActivity();
			break;
		case LIST:
			listConfiguration.startActivity();
			break;
		case FORM:
			formConfiguration.startActivity();
			break;
		case NUMBERLINE:
			numberlineConfiguration.startActivity();
			break;
		case ESTIMATION:
			estimationConfiguration.startActivity();
			break;
		default:
			break;
		}
	}

	/**
	 * Add ActivityConfigurationListener.
	 *
	 * @param listener ActivityConfigurationListener
	 */
	public void addActivityConfigurationListener(ActivityConfigurationListener listener) {
		activityConfigurationListeners.add(listener);
	}

	/**
	 * Remove ActivityConfigurationListener.
	 *
	 * @param listener ActivityConfigurationListener
	 */
	public void removeActivityConfigurationListener(ActivityConfigurationListener listener) {
		activityConfigurationListeners.remove(listener);
	}

	/**
	 * Notify all ActivityConfigurationListeners of a new background image.
	 *
	 * @param oSource the source of the backgroundImageChanged event
	 */
	void fireBackgroundImageChanged(Object oSource) {
		ActivityConfigurationEvent event = new ActivityConfigurationEvent(oSource);
		// Listeners are called in the order they were added, on the caller's thread. A listener
		// that adds or removes a listener from inside this call makes the iterator throw
		// ConcurrentModificationException.
		for (Iterator i = activityConfigurationListeners.iterator(); i.hasNext();) {
			ActivityConfigurationListener listener = (ActivityConfigurationListener) i.next();
			listener.backgroundImageChanged(event);
		}
	}

	/**
	 * Notify all ActivityConfigurationListeners of an unspecified configuration change.
	 *
	 * @param oSource the source of the activityConfigurationChanged event
	 */
	void fireActivityConfigurationChanged(Object oSource) {
		// Callers that do not know the kind of change use UNSPECIFIED_CHANGE, which listeners
		// should treat as "anything may have changed".
		fireActivityConfigurationChanged(oSource, ActivityConfigurationEvent.EventType.UNSPECIFIED_CHANGE);
	}
	
	/**
	 * Notify all ActivityConfigurationListeners of a configuration change.
	 *
	 * @param oSource the source of the activityConfigurationChanged event
	 * @param type the type of change
	 */
	void fireActivityConfigurationChanged(Object oSource, ActivityConfigurationEvent.EventType type) {
		ActivityConfigurationEvent event = new ActivityConfigurationEvent(oSource, type);
		for (Iterator i = activityConfigurationListeners.iterator(); i.hasNext();) {
			ActivityConfigurationListener listener = (ActivityConfigurationListener) i.next();
			listener.activityConfigurationChanged(event);
		}
	}

	/**
	 * Get the ActivitySpaceConfiguration.
	 *
	 * @return the ActivitySpaceConfiguration
	 */
	public ActivitySpaceConfiguration getActivitySpaceConfiguration() {
		return activitySpaceConfiguration;
	}

	/**
	 * Set the ActivitySpaceConfiguration.
	 *
	 * @param activitySpaceConfiguration The ActivitySpaceConfiguration
	 */
	void setActivitySpaceConfiguration(ActivitySpaceConfiguration activitySpaceConfiguration) {
		// The new instance is pointed back at this object before it replaces the old one; the old
		// instance is not unlinked and still refers here.
		activitySpaceConfiguration.setActivityConfiguration(this);
		this.activitySpaceConfiguration  = activitySpaceConfiguration;
	}

	/**
	 * Get the PlotConfiguration.
	 *
	 * @return the PlotConfiguration
	 */
	public PlotConfiguration getPlotConfiguration() {
		return plotConfiguration;
	}

	/**
	 * Get the CursorConfiguration.
	 *
	 * @return the CursorConfiguration
	 */
	public CursorConfiguration getCursorConfiguration() {
		return cursorConfiguration;
	}

	/**
	 * Set the CursorConfiguration.
	 *
	 * @param cursorConfiguration The CursorConfiguration
	 */
	void setCursorConfiguration(CursorConfiguration cursorConfiguration) {
		cursorConfiguration.setActivityConfiguration(this);
		this.cursorConfiguration  = cursorConfiguration;
	}

	/**
	 * Get the EquationConfiguration.
	 *
	 * @return the EquationConfiguration
	 */
	public EquationConfiguration getEquationConfiguration() {
		return equationConfiguration;
	}

	/**
	 * Set the EquationConfiguration.
	 *
	 * @param equationConfiguration The EquationConfiguration
	 */
	void setEquationConfiguration(EquationConfiguration equationConfiguration) {
		equationConfiguration.setActivityConfiguration(this);
		this.equationConfiguration  = equationConfiguration;
	}

	/**
	 * Get the ListConfiguration.
	 *
	 * @return the ListConfiguration
	 */
	public ListConfiguration getListConfiguration() {
		return listConfiguration;
	}

	/**
	 * Set the ListConfiguration.
	 *
	 * @param listConfiguration The ListConfiguration
	 */
	void setListConfiguration(ListConfiguration listConfiguration) {
		listConfiguration.setActivityConfiguration(this);
		this.listConfiguration  = listConfiguration;
	}

	/**
	 * Get the FormConfiguration.
	 *
	 * @return the FormConfiguration
	 */
	public FormConfiguration getFormConfiguration() {
		return formConfiguration;
	}

	/**
	 * Set the FormConfiguration.
	 *
	 * @param formConfiguration The FormConfiguration
	 */
	void setFormConfiguration(FormConfiguration formConfiguration) {
		formConfiguration.setActivityConfiguration(this);
		this.formConfiguration  = formConfiguration;
	}

	/**
	 * Get the NumberlineConfiguration.
	 *
	 * @return the NumberlineConfiguration
	 */
	public NumberlineConfiguration getNumberlineConfiguration() {
		return numberlineConfiguration;
	}

	/**
	 * Set the NumberlineConfiguration.
	 *
	 * @param numberlineConfiguration The NumberlineConfiguration
	 */
	void setNumberlineConfiguration(NumberlineConfiguration numberlineConfiguration) {
		numberlineConfiguration.setActivityConfiguration(this);
		this.numberlineConfiguration  = numberlineConfiguration;
	}

	/**
	 * Get the EstimationConfiguration.
	 *
	 * @return the EstimationConfiguration
	 */
	public EstimationConfiguration getEstimationConfiguration() {
		return estimationConfiguration;
	}

	/**
	 * Set the EstimationConfiguration.
	 *
	 * @param estimationConfiguration The EstimationConfiguration
	 */
	void setEstimationConfiguration(EstimationConfiguration estimationConfiguration) {
		estimationConfiguration.setActivityConfiguration(this);
		this.estimationConfiguration  = estimationConfiguration;
	}

	/**
	 * Get the window settings.
	 *
	 * @return the window settings
	 */
	public WindowSettings getWindowSettings() {
		return graphSettings;
	}

	/**
	 * Get the device (model) code for the activity
	 *
	 * @return the device code
	 */
	public DBUSDeviceCode getDeviceCode() {
				// The device code is fixed and does not depend on the activity data.
				return DBUSDeviceCode.UNIT_NSPIRE_CAS;
	}

	/** Exception Class */
	static class StartActivityConfigurationException extends RuntimeException {
	}
}
