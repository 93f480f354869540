package com.ti.eps.nav.host.gui.activities;

/**
 * Interface to hide how a tuple is stored in the ActivityData.
 */
interface UserTupleStrategy {

	/**
	 * Stores a tuple in the ActivityData.
	 */
	void addUserTuple(ActivityData activityData, UserTuple userTuple);
}
