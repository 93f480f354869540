package com.ti.eps.nav.host.gui.activities;

import java.util.EventObject;

/**
 * <p> This class handles an ActivityEvent.
 */
public class ActivityEvent extends EventObject {

	/**
	 * The source object is what getActivities returns.
	 */
	public ActivityEvent(Object source) {
		super(source);
	}

	public Object getActivities() {
		return this.getSource();
	}
}
