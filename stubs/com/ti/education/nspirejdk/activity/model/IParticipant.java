/*
 * Stand-in for the outside SDK com.ti.education.nspirejdk: a participant of a class session, created by the
 * program that uses this library. An interface only.
 */
package com.ti.education.nspirejdk.activity.model;

@SuppressWarnings("rawtypes")
public interface IParticipant extends Comparable {
    String getDisplayID();

    String getDisplayableName();

    boolean isTeacher();
}
