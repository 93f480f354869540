/*
 * Stand-in for the outside SDK com.ti.education.nspirejdk: a math entry field that the host program hands in
 * through IActivityModel. An interface only.
 */
package com.ti.education.nspirejdk;

import javax.swing.JComponent;

public interface INspireEditor {
    void setName(String name);

    JComponent getComponent();

    String getValue();

    void setValue(String value);
}
