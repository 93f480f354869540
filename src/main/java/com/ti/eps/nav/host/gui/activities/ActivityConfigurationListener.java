package com.ti.eps.nav.host.gui.activities;

import java.util.EventListener;

/**
 * Hears of changes to an ActivityConfiguration.
 */
public interface ActivityConfigurationListener extends EventListener {

	/**
	 * A setting changed; the event's type tells which kind.
	 */
	void activityConfigurationChanged(ActivityConfigurationEvent event);

	/**
	 * The background image changed.
	 */
	void backgroundImageChanged(ActivityConfigurationEvent event);
}
