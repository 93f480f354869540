package com.ti.eps.nav.host.gui.activities.grapher.actions;

import com.ti.eps.nav.host.gui.activities.ActivityGrapherStrings;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Window;
import java.util.EventObject;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

/**
 * Provides added functionality the the AbstractAction class.
 */
public abstract class BaseAbstractAction extends AbstractAction {

    /**
     * Shared by every action subclass; records mnemonic lookup failures from setupProperties.
     */
    private static final Logger LOGGER = Logger.getLogger(
		BaseAbstractAction.class.getName());

    /**
     * Property key for medium icon.
     */
    public static final String MEDIUM_ICON = "MediumIcon";
    
    /**
     * Property key for large icon.
     */
    public static final String LARGE_ICON  = "LargeIcon";

    /**
     * Property to control name of the object using this action.
     */
    public static final String OBJECT_NAME = "ObjectName";

    
    /**
     * Creates a new instance of BaseAbstractAction.
     */
    public BaseAbstractAction() {
    }

    /**
     * Creates a new instance of BaseAbstractAction with no icons.
     * @param actionPropertyKey Property key for action
     */
    public BaseAbstractAction(String actionPropertyKey) {
	// Passes null for both icons, so SMALL_ICON and MEDIUM_ICON are stored as null.
	this(actionPropertyKey,null,null);
    }

    /**
     * Creates a new instance of BaseAbstractAction.
     * @param actionPropertyKey Property key for action
     * @param smallIcon Small icon
     * @param mediumIcon Medium icon
     */
    public BaseAbstractAction(String actionPropertyKey,
			      Icon smallIcon, Icon mediumIcon) {
	
	// set the small icon
	putValue(SMALL_ICON, smallIcon);

	// set the medium icon
	putValue(MEDIUM_ICON, mediumIcon);

	// Runs after the icons are stored, so the text, name, command and mnemonic derived from the
	// key sit beside them before any subclass code runs.
	setupProperties(this,actionPropertyKey);

	// Called from the base constructor, before the subclass constructor body has assigned its own
	// fields, so an override must not rely on them.
	updateEnableState();
    }
    
    /**
     * Sets up the properties of an action based on a property key.
     * @param action The action to setup
     * @param actionPropertyKey The property key
     */
    private static void setupProperties(Action action, 
			                String actionPropertyKey) {

	// The key is a prefix: "<key>.text" gives the display name and "<key>.name" the object name,
	// so one key drives all the derived properties.
	action.putValue(NAME,ActivityGrapherStrings.lookupMessage(
	    actionPropertyKey+".text"));
	action.putValue(OBJECT_NAME,ActivityGrapherStrings.lookupMessage(
	    actionPropertyKey+".name"));
	// The raw key, without any suffix, becomes the action command, which is how listeners can tell
	// actions apart.
	action.putValue(ACTION_COMMAND_KEY,actionPropertyKey);
	try {
	    // A mnemonic lookup that throws StringIndexOutOfBoundsException is logged and the action
	    // is left without a mnemonic; the other properties are kept.
	    action.putValue(MNEMONIC_KEY,new Integer(
		ActivityGrapherStrings.lookupMnemonic(
		    actionPropertyKey+".mnemonic")));
	}
	catch(StringIndexOutOfBoundsException e) {
	    LOGGER.log(Level.SEVERE, e.getMessage(), e);
	}
	action.putValue(SHORT_DESCRIPTION,ActivityGrapherStrings.lookupMessage(
	    actionPropertyKey+".desc"));
    }
    
    /**
     * Updates the enable state of this action based on the application
     * state.
     */ 
    public abstract void updateEnableState();
    
    /**
     * Returns the top level (Frame) container for the source of the EventObject
     * @param source EventObject
     * @return Frame the top level frame.
     */
    protected Frame getFrameFromSource(EventObject source) {
	// Stays null unless the event source is a JComponent whose window ancestor is a Frame; dialogs
	// and plain AWT sources give null.
	Frame frame = null;
	if(source.getSource() instanceof JComponent) {
	    Window w = 
		SwingUtilities.getWindowAncestor((JComponent) source.getSource());
	    if(w instanceof Frame) {
		frame = (Frame) w;
	    }
	}
	return frame;
    }

    /**
     * Returns the parent container for source of the EventObject made 
     * appropriate for any source being a JPopupMenu. 
     * @param source EventObject Source of the EventObject to determine parent.
     * @return Component The parent of the source EventObject.
     */
    protected Component getParentFromSource(EventObject source) {
	// Starts from the owning Frame, if any, and then refines it for items shown in popup menus.
	Component parent = getFrameFromSource(source);
	if (source.getSource() instanceof Component) {
	    Component sourceComponent = (Component) source.getSource();
	    // See if this object's parent is a popup (if it's the popup then
	    // the above call to getFrameFromSource() would never be able to
	    // find the menu frame).
	    if (sourceComponent.getParent() instanceof JPopupMenu) {
		// A popup item's window ancestor is the popup window, not the frame the menu belongs to,
		// so the frame is found through the popup's invoker.
		JPopupMenu popupMenu = (JPopupMenu) sourceComponent.getParent();
		// Now get the popup menu's invoker (the menu it was created
		// under).
		Component invoker = popupMenu.getInvoker();
		if (invoker instanceof JMenu) {
		    // Check to see if the invoking menu is attached to the
		    // same frame and if not then ask the menu for the root 
		    // parent in which it should be.
		    JMenu invokingMenu = (JMenu) invoker;
		    // Only an invoker that is a JMenu is followed; other invokers keep the frame found
		    // above. The menu's root pane may sit in a frame or a dialog.
		    if (parent != invokingMenu.getRootPane().getParent()) {
			parent = invokingMenu.getRootPane().getParent();
		    }
		}
	    }
	}
	// As a last resort the source itself is returned. The cast requires the source to be a
	// Component, and the result can still be null.
	if (parent == null) {
	    // We were unable to determine a parent of the source component
	    // so use it directly as the parent (worst case scenario is the
	    // parent will be null).
	    parent = (Component) source.getSource();
	}	
	return parent;
    }

}
