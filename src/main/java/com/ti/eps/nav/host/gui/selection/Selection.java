package com.ti.eps.nav.host.gui.selection;

/**
 * What is selected in a graph space.
 */
public interface Selection {
	/**
	 * @return the selected items
	 */
	Object[] getItems();
}
