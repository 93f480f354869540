/*
 * Stand-in for the outside SDK com.ti.education.nspirejdk: builds and sets the component names that UI automation
 * finds components by.
 */
package com.ti.education.nspirejdk.utils;

import java.awt.Component;

public final class UIUtils {
    private UIUtils() {
    }

    /** A prefix for the kind of object followed by its name without white space, e.g. "fldXLabel". */
    public static String getUIObjectName(String prefix, String name) {
        return prefix + String.valueOf(name).replaceAll("\\s", "");
    }

    public static void setComponentName(Component component, String name) {
        component.setName(name);
    }
}
