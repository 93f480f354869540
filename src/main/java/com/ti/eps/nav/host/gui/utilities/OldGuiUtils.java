package com.ti.eps.nav.host.gui.utilities;

import com.ti.eps.nav.host.gui.activities.ActivityGrapherStrings;
import com.ti.eps.nav.host.model.queue.ParticipantStatus;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.GeneralPath;
import java.awt.geom.Path2D;
import java.net.URL;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JWindow;
import javax.swing.KeyStroke;
import javax.swing.RootPaneContainer;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.border.LineBorder;
import javax.swing.table.TableCellRenderer;

/**
 * collection of static methods useful for creating GUIs
 */
public final class OldGuiUtils
{

	private static final Logger LOG = Logger.getLogger(OldGuiUtils.class
			.getName());

	/**
	 * cache heading font.
	 */
	private static Font headingFont = null;

	/**
	 * standard minimum font size.
	 */
	public static final float MIN_FONT_SIZE = 12.0f;

	/**
	 * minimum table row height
	 */
	public static final int MIN_TABLE_ROW_HEIGHT = 18;

	/**
	 * green color
	 */
	public static final Color DONE_COLOR = new Color(0, 204, 0);

	/**
	 * yellow color
	 */
	public static final Color WARNING_COLOR = new Color(255, 204, 0);

	/**
	 * red color
	 */
	public static final Color ERROR_COLOR = new Color(255, 0, 0);

	/**
	 * maintain defaults we changed (do we really want to track?)
	 */
	private static ArrayList fontDefaults;

	/**
	 * static null icon
	 */
	private static ImageIcon NULL_ICON;

	/**
	 * no-icon-24.png image data
	 */
	private static final byte[] NO_ICON_24 = { (byte) 0x89, 0x50, 0x4e, 0x47,
			0x0d, 0x0a, 0x1a, 0x0a, 0x00, 0x00, 0x00, 0x0d, 0x49, 0x48, 0x44,
			0x52, 0x00, 0x00, 0x00, 0x18, 0x00, 0x00, 0x00, 0x18, 0x01, 0x03,
			0x00, 0x00, 0x00, (byte) 0xda, (byte) 0xb9, (byte) 0xaf, (byte) 0xbb,
			0x00, 0x00, 0x00, 0x06, 0x50, 0x4c, 0x54, 0x45, 0x01, 0x03, 0x00,
			0x00, 0x00, 0x00, 0x29, (byte) 0x9b, 0x10, (byte) 0xba, 0x00, 0x00,
			0x00, 0x01, 0x74, 0x52, 0x4e, 0x53, 0x00, 0x40, (byte) 0xe6,
			(byte) 0xd8, 0x66, 0x00, 0x00, 0x00, 0x01, 0x62, 0x4b, 0x47, 0x44,
			0x00, (byte) 0x88, 0x05, 0x1d, 0x48, 0x00, 0x00, 0x00, 0x14, 0x49,
			0x44, 0x41, 0x54, 0x78, (byte) 0xda, 0x63, 0x60, (byte) 0x80, 0x02,
			0x76, (byte) 0x86, 0x07, 0x64, 0x63, 0x6c, 0x66, 0x40, 0x01, 0x00,
			0x28, 0x3b, 0x10, 0x3f, (byte) 0xec, 0x42, 0x34, 0x38, 0x00, 0x00,
			0x00, 0x00, 0x49, 0x45, 0x4e, 0x44, (byte) 0xae, 0x42, 0x60,
			(byte) 0x82 };

	/**
	 * are we right now popping up a notification?
	 */
	private static boolean isVisible = false;

	/**
	 * create an image icon from the named resource
	 * 
	 * @param imageName
	 *            the name of the icon resource
	 * @return the icon or null if it cannot be created
	 */
	public static final ImageIcon createImageIcon(String imageName)
	{
		return createImageIcon(imageName, true);
	}

	/**
	 * create an image icon from the named resource
	 * 
	 * @param imageName
	 *            the name of the icon resource
	 * @param returnNullIcon
	 *            controls what a failure returns
	 * @return the icon
	 */
	public static final ImageIcon createImageIcon(String imageName,
			boolean returnNullIcon)
	{

		// Icons resolve against the absolute classpath folder /res/icons/, so imageName must be
		// relative to that folder.
		URL imageURL = OldGuiUtils.class.getResource("/res/icons/"
				+ imageName);

		if (imageURL != null)
		{

			return new ImageIcon(loadImage(imageURL), imageName);

		}

		LOG.warning("unable to find icon resource: " + imageName);

		// A missing resource is logged, then yields either the shared placeholder icon or null
		// depending on the flag.
		return returnNullIcon ? createNullIcon() : null;

	}

	/**
	 * create an image icon from the named resource and scale it to the desired
	 * size
	 * 
	 * @param imageName
	 *            the name of the icon resource
	 * @param height
	 *            the output icon height in pixels
	 * @return the new icon
	 */
	public static final ImageIcon createImageIcon(String imageName, int height)
	{
		// Zero or negative sizes are rejected before any lookup; the result is always square,
		// height by height, regardless of the source aspect ratio.
		if (height <= 0)
		{
			throw new IllegalArgumentException("size must be > 0");
		}

		URL imageURL = OldGuiUtils.class.getResource("/res/icons/"
				+ imageName);

		if (imageURL != null)
		{

			Image oldImage = loadImage(imageURL);

			// always scale, even up size :(
			Image newImage = oldImage.getScaledInstance(height, height,
					Image.SCALE_SMOOTH);

			return new ImageIcon(newImage, imageName);
		}
		else
		{
			// Unlike the two-argument overload this never returns null, and the placeholder is not
			// scaled to the requested height.
			return createNullIcon();
		}
	}

	/**
	 * get blank.png icon scaled to width X width
	 * 
	 * @param size
	 *            the size to scale the icon to
	 * @return blank.png icon scaled to width X width
	 */
	public static final ImageIcon getBlankIcon(int size)
	{
		return OldGuiUtils.createImageIcon("blank.png", size);
	}

	/**
	 * @param url
	 *            the URL to load the image from
	 * @return the image to load
	 */
	private static final Image loadImage(URL url)
	{
		return Toolkit.getDefaultToolkit().getImage(url);
	}

	/**
	 * get a heading font by boosting and embolden the LABEL font
	 * 
	 * @param baseFont
	 *            base font to derive from
	 * @return a heading font
	 */
	public static final Font getHeadingFont(Font baseFont)
	{
		// Scales the point size by 1.25 and makes it bold, e.g. a 12 point label font becomes 15
		// point bold; the size is read as an int, so fractional sizes are truncated first.
		return baseFont.deriveFont(Font.BOLD, baseFont.getSize() * 1.25f);
	}

	/**
	 * get a heading font by boosting and embolden the LABEL font
	 * 
	 * @return a heading font
	 */
	@Deprecated
	public static final Font getHeadingFont()
	{
		// The class lock guards the lazy cache so concurrent callers build the heading font only
		// once.
		synchronized (OldGuiUtils.class)
		{
			if (headingFont == null)
			{
				Font baseFont = new JLabel().getFont();
				headingFont = baseFont.deriveFont(Font.BOLD,
						baseFont.getSize() * 1.25f);
			}
		}
		return headingFont;
	}

	/**
	 * derive a new font from the passed in font. Fonts should never be less
	 * than a minimum size....
	 * 
	 * @param font
	 *            the font to derive from
	 * @return the new font or the original font
	 */
	public static final Font deriveFont(Font font)
	{
		// A null font yields a fresh 12 point plain dialog font rather than a null result.
		if (font == null)
		{
			// XXX hack alert: no 2 arg way to return new font
			return new Font("dialog", Font.PLAIN, 12);
		}
		// Fonts smaller than 12 points are raised to exactly 12; fonts at or above the minimum are
		// returned as the same instance.
		if (font.getSize() < MIN_FONT_SIZE)
		{
			return font.deriveFont(MIN_FONT_SIZE);
		}
		else
		{
			return font;
		}
	}

	/**
	 * scale a font by some amount
	 * 
	 * @param baseFont
	 *            the font to scale
	 * @param scale
	 *            how much to scale
	 * @return the scaled font
	 */
	public static final Font scaleFont(Font baseFont, float scale)
	{
		return baseFont.deriveFont(baseFont.getSize2D() * scale);
	}

	/**
	 * get the top-level window ancestor for the given component.
	 * 
	 * @param comp
	 *            the component to search up from
	 * @return the top level ancestor of the component or null if none (or one
	 *         isn't a Frame).
	 */
	public static final Frame getFrameAncestor(JComponent comp)
	{
		Frame frame = null;
		Window window = SwingUtilities.getWindowAncestor(comp);
		// Walks up the owner chain because the nearest window may be a dialog or other non-Frame
		// window owned by a Frame.
		while (window != null)
		{
			if (window instanceof Frame)
			{
				frame = (Frame) window;
				break;
			}
			window = window.getOwner();
		}
		return frame;
	}

	/**
	 * create a shape from int[]x and int[]y arrays
	 * 
	 * @param xpoints
	 *            x points
	 * @param ypoints
	 *            y points
	 * @return the small polygon
	 */
	public static final Shape createShapeFromPoints(int[] xpoints, int[] ypoints)
	{
		GeneralPath gp = new GeneralPath(Path2D.WIND_EVEN_ODD, xpoints.length);
		// Both arrays must hold at least one point, and ypoints at least as many as xpoints; the
		// first point starts the path and closePath joins the last back to it.
		gp.moveTo(xpoints[0], ypoints[0]);
		for (int i = 1; i < xpoints.length; i++)
		{
			gp.lineTo(xpoints[i], ypoints[i]);
		}
		gp.closePath();
		return gp;

	}

	/**
	 * create an anti-aliased label
	 * 
	 * @param text
	 *            the text
	 * @return the new label
	 */
	public static final JLabel createAaLabel(String text)
	{
		return new JLabel(text)
		{
			/**
			 * add AA to the default label painting.
			 * 
			 * @param g
			 *            the graphics to paint on.
			 */
			protected void paintComponent(Graphics g)
			{
				// use add'l AA at extra perf cost
				((Graphics2D) g).setRenderingHint(
						RenderingHints.KEY_ANTIALIASING,
						RenderingHints.VALUE_ANTIALIAS_ON);
				super.paintComponent(g);
			}
		};
	}

	/**
	 * configure a button and set its text in the manner we like for a toolbar
	 * button.
	 * 
	 * @param button
	 *            the button to configure.
	 * @param newText
	 *            the text for the button.
	 * 
	 * @return the button for chaining.
	 */
	public static final JButton configureToolbarButtonWithText(JButton button,
			String newText)
	{
		button.setText(newText);
		button.setHorizontalTextPosition(SwingConstants.RIGHT);
		button.setVerticalTextPosition(SwingConstants.CENTER);
		return button;
	}

	/**
	 * convert a <code>ParticipantStatus</code> to the appropriate color used
	 * consistently in the gui.
	 * 
	 * @param status
	 *            the status for the returned color.
	 * @return the color.
	 */
	public static final Color colorForStatus(ParticipantStatus status)
	{
		if (status == ParticipantStatus.OK)
		{
			return DONE_COLOR;
		}
		else if (status == ParticipantStatus.WARNING)
		{
			return WARNING_COLOR;
		}
		else if (status == ParticipantStatus.ERROR)
		{
			return ERROR_COLOR;
		}
		// Any status other than the three handled ones, including null, yields no color, so
		// callers must handle null.
		return null;
	}

	/**
	 * hack to scale up UIManager fonts while maintaining original defaults.
	 * 
	 * @param scale
	 *            fixed scale amount
	 */
	public static synchronized void scaleAllFonts(float scale)
	{
		if (scale == 1)
		{
			return;
		}
		// Originals are captured only on the first call after a reset, so repeated scaling
		// compounds (1.25 then 1.25 again gives about 1.56 of the original) while resetAllFonts
		// still restores the unscaled fonts.
		ArrayList oldDefaults = null;
		ArrayList<Object> newDefaults = new ArrayList<Object>();

		// if not yet set, accumulate old settings...
		if (fontDefaults == null)
		{
			oldDefaults = new ArrayList<Object>();
		}

		// get user settings into common hash table
		final UIDefaults uiDefaults = UIManager.getDefaults();
		Enumeration enu = uiDefaults.keys();

		while (enu.hasMoreElements())
		{
			Object key = enu.nextElement();
			// Keys are matched by name only; a key ending in "Font" whose value is not a Font
			// makes getFont return null and the size step below throws.
			if (key.toString().endsWith(".font")
					|| key.toString().endsWith("Font"))
			{
				Font value = uiDefaults.getFont(key);

				if (oldDefaults != null)
				{
					oldDefaults.add(key);
					oldDefaults.add(value);
				}

				float size = value.getSize2D() * scale;

				newDefaults.add(key);
				newDefaults.add(value.deriveFont(size));
			}
		}

		// set old defaults
		if (oldDefaults != null && fontDefaults == null)
		{
			fontDefaults = oldDefaults;
		}

		// set new defaults...key1, value1, ...
		for (Iterator iter = newDefaults.iterator(); iter.hasNext();)
		{
			// Keys and values were added as consecutive pairs, so each put consumes two elements;
			// any change that adds a single element to newDefaults misaligns every pair after it.
			uiDefaults.put(iter.next(), iter.next());
		}
	}

	/**
	 * reset all fonts back to defaults.
	 */
	public static synchronized void resetAllFonts()
	{
		if (fontDefaults != null)
		{
			// The saved list alternates key, value, which is the layout putDefaults expects;
			// clearing it afterwards lets the next scale capture fresh originals.
			UIManager.getDefaults().putDefaults(fontDefaults.toArray());
			fontDefaults = null;
		}
	}

	/**
	 * set proper JTable row height
	 * 
	 * @todo include internal padding in height.
	 * 
	 * @param table
	 *            the table to set row height for.
	 */
	public static void setRowHeight(JTable table)
	{
		FontMetrics fm = table.getFontMetrics(table.getFont());
		// Never shorter than 18 pixels, even for small fonts.
		int height = Math.max(MIN_TABLE_ROW_HEIGHT, fm.getHeight());
		table.setRowHeight(height);
	}

	/**
	 * update JTable row height.
	 * 
	 * @todo this needs to account for UI scaling.
	 * 
	 * @param table
	 *            the table to set row height for.
	 */
	public static void updateTableRowHeight(final JTable table)
	{
		for (int row = 0; row < table.getRowCount(); row++)
		{
			int rowHeight = 0;

			for (int column = 0; column < table.getColumnCount(); column++)
			{
				TableCellRenderer tcr = table.getCellRenderer(row, column);

				if (tcr != null)
				{
					// Renderers are asked for the selected and focused form so the height covers
					// any extra border those states add.
					Component comp = tcr.getTableCellRendererComponent(table,
							table.getValueAt(row, column), true, true, row,
							column);
					rowHeight = Math.max(rowHeight,
							comp.getPreferredSize().height);
				}

			}

			// With one row the table-wide height is set, which also becomes the default for rows
			// added later.
			if (table.getRowCount() == 1)
			{
				table.setRowHeight(Math.max(rowHeight, MIN_TABLE_ROW_HEIGHT));
			}
			else
			{
				table.setRowHeight(row, Math.max(rowHeight, MIN_TABLE_ROW_HEIGHT));
			}
		}
	}

	/** 
	 * Static method that returns whether the Windows XP visual style is active
	 * 
	 * @return true if the XP theme is active
	 */
	public static boolean isXP()
	{
		Boolean isXP = (Boolean) Toolkit.getDefaultToolkit().getDesktopProperty(
				"win.xpstyle.themeActive");
		if (isXP != null)
		{
			return isXP;
		}
		return false;
	}

	
	/**
	 * private constructor to hide utility class
	 */
	private OldGuiUtils()
	{
	}

	/**
	 * create null icon from static data
	 * 
	 * @return the icon
	 */
	private static synchronized ImageIcon createNullIcon()
	{
		// Built once and shared, so every caller receives the same icon instance.
		if (NULL_ICON == null)
		{
			NULL_ICON = new ImageIcon(NO_ICON_24, "null");

		}

		return NULL_ICON;
	}

	/**
	 * Displays a message as a transient popup window at the bottom right corner
	 * of the screen.
	 * 
	 * @param message
	 *            The message to be displayed.
	 */
	public static void showPopup(String message)
	{
		// If a popup is already visible don't create anoter one.
		if (isVisible)
		{
			return;
		}
		isVisible = true;


		final JWindow win = new JWindow();
		JPanel panel = new JPanel();
		panel.setBorder(new LineBorder(Color.black));
		panel.setBackground(new Color(222, 245, 254));
		win.getContentPane().add(panel, BorderLayout.CENTER);
		panel.setLayout(new FlowLayout());

		// The message is placed into HTML as is; callers pass text through forHTMLTag if it may
		// contain markup characters.
		JLabel label = new JLabel("<html><h4>" + message + "</h4></html>");
		String imageFileName = "TI-navigator32.gif";
		label.setIcon(createImageIcon(imageFileName));
		panel.add(label);

		int windowWidth = label.getPreferredSize().width + 4;
		int windowHeight = label.getPreferredSize().height + 12;
		win.setSize(windowWidth, windowHeight);
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		// Places the window against the right edge and one window height above the bottom, leaving
		// room for a taskbar.
		win
				.setLocation(screen.width - windowWidth, screen.height
						- (windowHeight * 2));
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				win.setVisible(true);
			}
		});
		// The Swing timer fires once: it disposes the window and clears the flag.
		Timer displayTimer = new Timer(5000, new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				win.dispose();
				// Mark that it is not visible
				isVisible = false;
			}
		});
		displayTimer.setRepeats(false);
		displayTimer.start();
	}

	/**
	 * Utility function to add the accelerator for an action to a window/frame so
	 * that the action can be invoked without the menu being shown and
	 * navigated.
	 * 
	 * @param a
	 *            The action whose accelerator will be added to the window.
	 * @param root
	 *            The window that will be listening for the keystroke.
	 */
	public static void addAcceleratorToWindow(Action a, RootPaneContainer root)
	{
		KeyStroke ks = (KeyStroke) a
				.getValue(Action.ACCELERATOR_KEY);
		if (ks != null)
		{
			// If we have a key stroke then we need to add an InputMap for it
			// using the name of the action that is already being used for the
			// accelerator (just to make sure the the two are linked).
			root.getRootPane()
					.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
					.put(ks, a.getValue(Action.NAME));
			// The root pane's action map is keyed by the action's name, so two actions sharing a
			// name replace each other's binding.
			root.getRootPane().getActionMap().put(a.getValue(Action.NAME), a);
		}
	}

	/**
	 * Creates a Rectangle from two Points that are defined to be in the upper
	 * left and lower right.
	 * 
	 * @param p1
	 *            The first point.
	 * @param p2
	 *            The second point.
	 * 
	 * @return The rectangle with the two points as corners.
	 */
	public static Rectangle rectangleFromPoints(Point p1, Point p2)
	{
		Point ul = new Point();
		Point lr = new Point();
		// Check each scenario for the two points.
		if (p1.x >= p2.x && p1.y >= p2.y)
		{
			// p2 is up and to the left of p1
			ul = new Point(p2);
			lr = p1;
		}
		else if (p1.x < p2.x && p1.y >= p2.y)
		{
			// p2 is up and to the right of p1
			ul.x = p1.x;
			ul.y = p2.y;
			lr.x = p2.x;
			lr.y = p1.y;
		}
		else if (p1.x < p2.x && p1.y < p2.y)
		{
			// p2 is down and to the right of p1
			ul = new Point(p1);
			lr = p2;
		}
		else
		{
			// p2 is down and to the left of p1
			ul.x = p2.x;
			ul.y = p1.y;
			lr.x = p1.x;
			lr.y = p2.y;
		}
		// Make sure neither point has negative coordinates.
		ul.x = Math.max(0, ul.x);
		ul.y = Math.max(0, ul.y);

		// Return the new rectangle.
		Rectangle rect = new Rectangle(ul);
		rect.setSize(lr.x - ul.x, lr.y - ul.y);
		return rect;
	}
	
	/**
	 * Creates a menu whose label and mnemonic are read from the messages
	 * bundle using base as the base name for the two properties.
	 * 
	 * @param base
	 *            The base name used to look up the properties for the menu.
	 * 
	 * @return The newly created menu.
	 */
	public static JMenu createMenu(String base)
	{

		JMenu menu = new JMenu(ActivityGrapherStrings
				.lookupMessage(base + ".text"));

		menu.setMnemonic(ActivityGrapherStrings
				.lookupMnemonic(base + ".mnemonic"));
		return menu;
	}

	/**
	 * Add the passed in action to the menu.
	 * 
	 * @param menu
	 *            The menu to which to add the action.
	 * @param action
	 *            The action to be added to the menu.
	 * 
	 * @return The menu item that was added to the menu.
	 */
	public static JMenuItem addToMenu(JMenu menu, Action action)
	{
		return checkMenuItem(menu.add(action));
	}

	/**
	 * Makes sure the passed in menu item has an icon attached making it easier
	 * to line up all of the labels by adding a blank icon if no icon is present.
	 * 
	 * @param menuItem
	 *            The menu item to inspect.
	 * 
	 * @return The menu item with an icon present.
	 */
	public static JMenuItem checkMenuItem(JMenuItem menuItem)
	{
		// if there is no icon then add a blank one so that all the labels
		// line up.
		if (menuItem.getIcon() == null)
		{
			// A 16 pixel blank icon reserves the icon column so labels without icons still line up
			// with those that have one.
			menuItem.setIcon(OldGuiUtils.createImageIcon("blank.png", 16));
		}
		return menuItem;
	}
	
	/**
	 * Makes string HTML safe.
	 * 
	 * @param aTagFragment
	 *            The string that will be interpolated into the HTML code.
	 * @return The HTML safe string.
	 */
	public static String forHTMLTag(String aTagFragment)
	{
		final StringBuffer result = new StringBuffer();

		final StringCharacterIterator iterator = new StringCharacterIterator(
				aTagFragment);
		// An empty string starts at DONE, so the loop is skipped and an empty result is returned.
		char character = iterator.current();
		while (character != CharacterIterator.DONE)
		{
			if (character == '<')
			{
				result.append("&lt;");
			}
			else if (character == '>')
			{
				result.append("&gt;");
			}
			else if (character == '\"')
			{
				result.append("&quot;");
			}
			else if (character == '\'')
			{
				result.append("&#039;");
			}
			else if (character == '\\')
			{
				result.append("&#092;");
			}
			else if (character == '&')
			{
				result.append("&amp;");
			}
			else if (character == '\n')
			{
				// Newlines become line breaks, so the result is meant for HTML body text rather
				// than attribute values.
				result.append("<BR>");
			}
			else
			{
				//the char is not a special one
				//add it to the result as is
				result.append(character);
			}
			character = iterator.next();
		}
		return result.toString();
	}
}
