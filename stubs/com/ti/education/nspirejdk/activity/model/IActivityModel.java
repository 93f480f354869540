/*
 * Stand-in for the outside SDK com.ti.education.nspirejdk: the host program's activity model, handed in to
 * GraphSpace (callers accept null). An interface only.
 */
package com.ti.education.nspirejdk.activity.model;

import javax.swing.JPanel;

import com.ti.education.nspirejdk.IMathRenderer;
import com.ti.education.nspirejdk.INspireEditor;

public interface IActivityModel {
    IMathRenderer getMathRenderer();

    INspireEditor getMathEditor(JPanel parent, boolean multiLine);
}
