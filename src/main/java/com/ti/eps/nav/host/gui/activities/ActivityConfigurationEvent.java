/*
 * Event that carries the object whose configuration changed plus an EventType naming the kind of
 * change; the one-argument constructor leaves the type at UNSPECIFIED_CHANGE.
 */
package com.ti.eps.nav.host.gui.activities;

import java.util.EventObject;

/**
 * <p> This class handles an ActivityConfigurationEvent.
 */
public class ActivityConfigurationEvent extends EventObject {
	private EventType changeType = EventType.UNSPECIFIED_CHANGE;
	public static enum EventType {
		UNSPECIFIED_CHANGE
		, BOUNDS_CHANGE
		, INTERVAL_CHANGE
		, ATTRIBUTE_CHANGE
		, DEVICE_INFORMATION_CHANGE
		, OPTIMIZATION_CHANGE
	};
	
	/**
	 * Construct an ActivityConfigurationEvent.
	 *
	 * @param source The changed Object.
	 */
	public ActivityConfigurationEvent(Object source) {
		super(source);
	}

	public ActivityConfigurationEvent(Object source, EventType changeType) {
		this(source);
		// Stored as given, so passing null makes getEventType return null rather than the default.
		this.changeType = changeType;
	}

	public EventType getEventType() {
		return changeType;
	}
}
