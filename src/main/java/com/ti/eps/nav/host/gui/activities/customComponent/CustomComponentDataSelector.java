package com.ti.eps.nav.host.gui.activities.customComponent;

import com.ti.eps.nav.host.gui.activities.UserData;

import java.util.List;

/**
 * An interface for retrieving the list of user-data for a {@link CustomComponentDataDisplayer}
 * 
 */
public interface CustomComponentDataSelector {

	/**
	 * @return a list of user-data
	 */
	List<UserData> getUserData();
}
