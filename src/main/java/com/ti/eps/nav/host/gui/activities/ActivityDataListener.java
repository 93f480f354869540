package com.ti.eps.nav.host.gui.activities;

import java.util.EventListener;

/**
 * Hears of changes to an ActivityData.
 */
public interface ActivityDataListener extends EventListener {

	/** Data was added, removed or changed. */
	void activityDataChanged(ActivityDataEvent event);

	/** Tuple groups were added or removed. */
	void activityTupleGroupsChanged(ActivityDataEvent event);

	/** All data was cleared. */
	void activityDataCleared(ActivityDataEvent event);

	/** Masking of the teacher's input was switched. */
	void teacherMaskingChanged(ActivityDataEvent event);

	/** Visibility of the x entry was switched. */
	void xEntryVisibleChanged(ActivityDataEvent event);
}
