/*
 * Stand-in for the outside SDK com.ti.education.nspirejdk: the renderer of 2-D math markup that the host program
 * hands in through IActivityModel. An interface only.
 */
package com.ti.education.nspirejdk;

import java.awt.Image;

public interface IMathRenderer {
    Image renderMathString(String markup, boolean multiLine, int size);
}
