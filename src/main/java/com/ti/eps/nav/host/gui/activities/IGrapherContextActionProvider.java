package com.ti.eps.nav.host.gui.activities;

import com.ti.eps.nav.host.gui.activities.grapher.Grapher;

import javax.swing.JPopupMenu;

/**
 * Supplied by the host to replace the grapher's default context menu.
 */
public interface IGrapherContextActionProvider {

	/**
	 * @param grapher the grapher the menu is shown on
	 * @return the context menu to show
	 */
	JPopupMenu getContextMenu(Grapher grapher);
}
