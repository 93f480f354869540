package com.ti.eps.nav.host.gui.activities;

import com.ti.eps.nav.host.gui.activities.estimation.EstimationUserData;

import java.util.EventObject;

/**
 * <p> This class is the event that is triggered when an activity data elements change.
 *
 */
public class ActivityDataEvent extends EventObject {
	// Change types.
	public static final Type UNSPECIFIED_CHANGE = Type.UNSPECIFIED_CHANGE;
	/**
	 * These constants alias the enum values so callers can write
	 * ActivityDataEvent.ATTRIBUTE_CHANGE.
	 */
	public static final Type ATTRIBUTE_CHANGE   = Type.ATTRIBUTE_CHANGE;
	public static final Type DATA_ADDED_CHANGE  = Type.DATA_ADDED_CHANGE;
	public static final Type DATA_REMOVED_CHANGE  = Type.DATA_REMOVED_CHANGE;
	public static final Type DATA_UPDATED_CHANGE  = Type.DATA_UPDATED_CHANGE;

	/**
	 * The event type
	 */
	public static enum Type {
		UNSPECIFIED_CHANGE
		, ATTRIBUTE_CHANGE
		, DATA_ADDED_CHANGE
		, DATA_REMOVED_CHANGE
		, DATA_UPDATED_CHANGE
	};
	
	/** Type of change that has occurred. */
	private Type eventType = UNSPECIFIED_CHANGE;

	/**
	 * At most one of the payload arrays below is set, depending on which constructor was used; the
	 * others stay null.
	 */
	private ActivityData activityData;
	private UserEquation[] userEquations;
	private EstimationUserData[] userEstimations;
	private UserTuple[] userTuples;
	private TupleGroup[] tupleGroups;

	/**
	 * Construct an ActivityDataEvent.
	 *
	 * @param eventType The event type.
	 * @param source the source of the change.
	 * @param activityData the changed ActivityData.
	 */
	public ActivityDataEvent(Type eventType, Object source, ActivityData activityData) {
		super(source);
		this.eventType = eventType;
		this.activityData = activityData;
	}

	public ActivityDataEvent(Type eventType, Object source, ActivityData activityData, TupleGroup[] tupleGroups) {
		this(eventType, source, activityData);
		this.tupleGroups = tupleGroups;
	}

	public ActivityDataEvent(Type eventType, Object source, ActivityData activityData, UserTuple[] userTuples) {
		this(eventType, source, activityData);
		this.userTuples = userTuples;
	}

	public ActivityDataEvent(Type eventType, Object source, ActivityData activityData, UserEquation[] userEquations) {
		this(eventType, source, activityData);
		this.userEquations = userEquations;
	}

	public ActivityDataEvent(Type eventType, Object source, ActivityData activityData, EstimationUserData[] userEstimations) {
		this(eventType, source, activityData);
		this.userEstimations = userEstimations;
	}

	/**
	 * Get the type of change that has occurred.
	 *
	 * @return the type of change that has occurred
	 */
	public Type getType() {
		return eventType;
	}

	/**
	 * Get the changed ActivityData.
	 *
	 * @return the changed ActivityData
	 */
	public ActivityData getActivityData() {
		return activityData;
	}

	/**
	 * Get tuple group.
	 *
	 * @return the tuple group
	 */
	public TupleGroup[] getTupleGroups() {
		return tupleGroups;
	}

	/**
	 * Get the user tuples.
	 *
	 * @return the user tuples
	 */
	public UserTuple[] getUserTuples() {
		return userTuples;
	}
	
	/**
	 * Get the user equations.
	 *
	 * @return the user equations
	 */
	public UserEquation[] getEquations() {
		return userEquations;
	}

	/**
	 * Get the user estimation.
	 *
	 * @return the user estimation
	 */
	public EstimationUserData[] getUserEstimation() {
		return userEstimations;
	}
}
