package com.ti.eps.nav.host.gui.utilities;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;

import javax.swing.JPopupMenu;

/**
 * This popup menu will attempt to keep itself on screen by adjusting its
 * location accordingly if it would be off screen. The only reason to create a
 * subclass of this is to use it in situations where this is necessary due to
 * the location of the parent of the popup and/or the size of the popup.
 */
public class OnScreenPopupMenu extends JPopupMenu
{
	/**
	 * The rectangle that represents the current location and size of the screen
	 * in pixels. Note that this is updated when the menu pops up in case the
	 * screen resolution has been changed.
	 */
	static Rectangle s_screen = new Rectangle();

	/**
	 * The static initializer computes the initial screen size.
	 */
	static
	{
		calculateScreenSize();
	}

	/**
	 * Recalculates the screen size.
	 */
	static void calculateScreenSize()
	{
		// Get the size of the screen.
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// Calculate the rectangle that represents the screen.
		s_screen.setSize(screenSize);
	}

	/**
	 * Simple default constructor
	 */
	public OnScreenPopupMenu()
	{
		super();
	}

	/**
	 * Creates a new <tt>JPopupMenu</tt> menu with the specified string as a
	 * "title" for the menu. In many look and feels, the title will be displayed
	 * in a small font. And this will vary depending upon the look and feel.
	 * 
	 * @param name
	 *            name of the menu title
	 */
	public OnScreenPopupMenu(String name)
	{
		super(name);
	}

	//
	// (non-Javadoc)
	//
	// @see javax.swing.JPopupMenu#show(java.awt.Component, int, int)
	//
	public void show(Component invoker, int x, int y)
	{
		// Force the internal lightWeightPopup variable to get set.
		getUI();
		// Pack this frame to get the "preferred" size.
		pack();
		// Set the rectangle which the popup should fit on the screen
		// (reasonably). We already know that the point (x, y) is on
		// the screen, now we have to make sure that the corresponding
		// size of the menu is also onscreen.
		Rectangle candidate = new Rectangle(x, y, (int) getPreferredSize()
				.getWidth(), (int) getPreferredSize().getHeight());
		int showX = x;
		int showY = y;

		// We will need the location of the invoker in all of the cases
		// below so that we translate the location to where the user saw
		// the invoker.
		Point invokerLocation = invoker.getLocationOnScreen();

		// Always update the screen size when the menu pops up just in
		// case the user changed resolution.
		calculateScreenSize();

		// Now see if it would wind up off screen given the position of
		// the invoker. If it would wind up off screen then adjust the
		// showX to put the popup on screen.
		if (showX + candidate.getWidth() + invokerLocation.getX() > s_screen.x
				+ s_screen.width)
		{
			// Shifts the menu left just enough that its right edge meets the screen edge.
			showX = (int) (s_screen.x + s_screen.width - candidate.getWidth() - invokerLocation.getX());
		}

		// Check off the left side of the screen.
		if (showX + invokerLocation.getX() < s_screen.x)
		{
			showX = (int) (s_screen.x - invokerLocation.getX());
		}

		// And again for the vertical direction.
		if (showY + candidate.getHeight() + invokerLocation.getY() > s_screen.y
				+ s_screen.height)
		{
			// At the bottom the menu flips to open upward from the click point instead of being
			// shifted; the top check below then keeps it on screen.
			showY = (int) (showY - candidate.getHeight());
		}
		// Check off the top of the screen.
		if (showY + invokerLocation.getY() < s_screen.y)
		{
			showY = (int) (s_screen.y - invokerLocation.getY());
		}
		super.show(invoker, showX, showY);
	}
}
