package com.ti.eps.nav.host.gui.activities;

import java.util.EventObject;

/**
 * <p> This class handles an ActivityPlotConfigurationEvent.
 */
public class ActivityPlotConfigurationEvent extends EventObject {

    /** 
     * The following constant is used to determine if the event 
     * is unspecified, active tuple group changes, or plot config changes.
     * The default event is an unspecified change.
     */
    static final int UNSPECIFIED_CHANGE        = 1;
	static final int ACTIVE_TUPLE_GROUP_CHANGE = 2;
	static final int PLOT_GROUP_CHANGE         = 3;
    
    /**
     * Plain int codes rather than an enum; only the three values above are defined, but the
     * two-argument constructor accepts any int unchecked.
     */
    private int changeType = UNSPECIFIED_CHANGE;

    /**
     * <p> Constructor. This is used to create an event of unspecified
     *     change of ActivityPlotConfiguration.
     *
     * @param source The changed Object.
     */
    public ActivityPlotConfigurationEvent(Object source) {
        super(source);
    }

    /**
     * <p> Constructor.
     *
     * @param source The changed ActivityPlotConfiguration.
	 * @param eventType The type of ActivityPlotConfigurationEvent.
     */
    public ActivityPlotConfigurationEvent(Object source, int eventType) {
        this(source);
        // The given code replaces the default UNSPECIFIED_CHANGE as is, with no range check.
        this.changeType = eventType;
    }
    
    /**
     * <p> Access function for the event type.
     *
     * @return Type of change that has occurred.
     */
    public int getEventType() {
        return changeType;
    }
}
