package com.ti.eps.nav.host.gui.activities;

/**
 * Builds the device configuration of an activity type that ActivityConfigurationFormatter has no
 * layout for.
 */
public interface ConfigurationFormatter {

	/**
	 * @param config the activity configuration
	 * @param manualSubmission whether students submit manually
	 * @return the configuration bytes for the device
	 */
	byte[] getConfigData(ActivityConfiguration config, boolean manualSubmission);
}
