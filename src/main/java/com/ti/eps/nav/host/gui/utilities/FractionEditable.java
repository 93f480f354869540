package com.ti.eps.nav.host.gui.utilities;

/**
 * Marker for cells that edit fraction equations.
 */
public interface FractionEditable {
}
