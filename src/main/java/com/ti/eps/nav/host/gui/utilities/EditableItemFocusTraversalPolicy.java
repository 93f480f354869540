/*
 * Narrows container-order focus traversal so that, among the components the base policy accepts,
 * any instance of the listed label, panel, pane, scroll bar, canvas or window types is skipped.
 */
package com.ti.eps.nav.host.gui.utilities;

import java.awt.Canvas;
import java.awt.Component;
import java.awt.ContainerOrderFocusTraversalPolicy;
import java.awt.Window;

import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;

public class EditableItemFocusTraversalPolicy extends ContainerOrderFocusTraversalPolicy {
	
	Class rejectedTypes[] = new Class[] {
		Canvas.class,
		JLabel.class,
		JRootPane.class,
		JLayeredPane.class,
		JPanel.class,
		JScrollBar.class,
		JScrollPane.class,
		Window.class
	};
	
	protected boolean accept(Component aComponent) {
		if(super.accept(aComponent)) {
			for(int i = 0; i < rejectedTypes.length; i++) {
				// isInstance also matches subclasses, so any JPanel subclass, for example, is
				// rejected.
				if(rejectedTypes[i].isInstance(aComponent)) {
					//assumption: we consider these no longer
					//acceptable
					return false;
				}
			}
			return true;
		} else {
			return false;
		}
	}

}
