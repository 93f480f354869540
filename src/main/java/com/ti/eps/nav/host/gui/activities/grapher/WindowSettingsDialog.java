/*
 * Shows a modal dialog that edits a WindowSettings object: graph bounds, axis scales, axis labels
 * and four display options. GraphSettingsPanel builds the form from the settings, and OkAction
 * asks it to validate every field into a copy, which is written back only when all checks pass;
 * CancelAction closes without writing. A KeyEventDispatcher registered on the focus manager maps
 * Enter and Escape in this dialog to OK and Cancel, and each way of closing the dialog removes it.
 * The settings and activity model must be stored before the form is built, because the panel reads
 * both while it constructs its fields.
 */
package com.ti.eps.nav.host.gui.activities.grapher;

import static com.ti.eps.nav.host.gui.activities.ActivityGrapherStrings.formatMessage;
import static com.ti.eps.nav.host.gui.activities.ActivityGrapherStrings.lookupMessage;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;
import com.ti.education.nspirejdk.INspireEditor;
import com.ti.education.nspirejdk.activity.model.IActivityModel;
import com.ti.education.nspirejdk.utils.UIUtils;
import com.ti.eps.nav.host.gui.activities.WindowSettings;
import com.ti.eps.nav.host.gui.activities.WindowSettingsException;
import com.ti.eps.nav.host.gui.activities.grapher.actions.BaseAbstractAction;
import com.ti.eps.nav.host.gui.utilities.EditableItemFocusTraversalPolicy;
import com.ti.eps.nav.host.gui.utilities.LimitDocument;
import com.ti.eps.nav.host.platform.utils.NavPlatformManagement;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.text.JTextComponent;

/**
 * Modal dialog; the WindowSettings instance passed in is changed only by a successful OK, so the
 * caller sees the result in that same instance.
 */
public class WindowSettingsDialog
extends JDialog
{
	private static final long				serialVersionUID			= 1L;

	private static final Logger				LOGGER						= Logger.getLogger (WindowSettingsDialog.class.getSimpleName ());

	/**
	 * Appended to a resource key to look up a component name; for example XMIN_RESOURCE_KEY plus
	 * this suffix is the key for the xMin field's name.
	 */
	private final static String				NAME_RESOURCE_SUFFIX		= ".name";

	/**
	 * Appended to a resource key to look up the visible label text for the matching field or
	 * checkbox.
	 */
	private final static String				TEXT_LABEL_SUFFIX			= ".label";

	/**
	 * Base key for the dialog title and name, and for error keys: ok () adds endings such as
	 * .invalidXLabel, and the error helpers then add .text and .title.
	 */
	private final static String				SETTINGS_RESOURCE_KEY		= "activities.graphSettings";
	private final static String				XMIN_RESOURCE_KEY			= "activities.graphSettings.xMin";
	private final static String				XMAX_RESOURCE_KEY			= "activities.graphSettings.xMax";
	private final static String				YMIN_RESOURCE_KEY			= "activities.graphSettings.yMin";
	private final static String				YMAX_RESOURCE_KEY			= "activities.graphSettings.yMax";
	private final static String				XSCALE_RESOURCE_KEY		= "activities.graphSettings.xScl";
	private final static String				YSCALE_RESOURCE_KEY		= "activities.graphSettings.yScl";
	private final static String				XAXISLBL_RESOURCE_KEY		= "activities.graphSettings.xLabel";
	private final static String				YAXISLBL_RESOURCE_KEY		= "activities.graphSettings.yLabel";

	/**
	 * Keys for the four option checkboxes; each is used with both the name and the label suffix.
	 */
	private final static String				SHOW_GRID_RESOURCE_KEY		= "activities.graphSettings.grid";
	private final static String				SHOW_AXES_RESOURCE_KEY		= "activities.graphSettings.axes";
	private final static String				SHOW_COORDINATES_RESOURCE_KEY	= "activities.graphSettings.coords";
	private final static String				SHOW_AXESLBL_RESOURCE_KEY		= "activities.graphSettings.axisLabelsOn";
	private final static String				OK_RESOURCE_KEY			= "action.editGraphSettings.Ok";
	private final static String				CANCEL_RESOURCE_KEY		= "action.editGraphSettings.Cancel";

	/**
	 * Passed to LimitDocument for the plain-text axis label fields only; the math editors used
	 * with an activity model do not get this value.
	 */
	private final static int				MAX_LABEL_LENGTH			= 20;

	/* The keyboard focus manager for this window */
	private KeyboardFocusManager			keyboardFocusManager;

	/**
	 * Added to keyboardFocusManager in initUI and removed by Cancel or by a successful OK; a
	 * failed OK leaves it registered, so Enter and Escape keep working while the dialog stays
	 * open.
	 */
	private KeyDispatcher					keyDispatcher;

	/**
	 * Single instances shared by the buttons, the key dispatcher and, for cancel, the
	 * window-closing handler.
	 */
	private final OkAction					okAction					= new OkAction ();
	private final CancelAction				cancelAction				= new CancelAction ();

	/**
	 * When null, the axis labels are edited in plain JTextFields instead of math editors.
	 */
	private IActivityModel					activityModel;

	/**
	 * Builds the form and holds its input components; ok () validates them and writes into the
	 * outer windowSettings. Its constructor reads windowSettings and activityModel, so init sets
	 * both before creating it.
	 */
	private class GraphSettingsPanel
	{
		private static final long		serialVersionUID	= 1L;

		private JTextField				xMinTextField;
		private JTextField				xMaxTextField;
		private JTextField				yMinTextField;
		private JTextField				yMaxTextField;
		private JTextField				xSclTextField;
		private JTextField				ySclTextField;

		private JCheckBox				axesCheckBox;
		private JCheckBox				coordsCheckBox;
		private JCheckBox				gridCheckBox;
		private JCheckBox				axesLabelsOnCheckBox;

		/**
		 * Non-null only when an activity model was given; the label getters and setters test these
		 * to choose between the editor and a JTextField cast.
		 */
		private INspireEditor			xLabelEditor;
		private INspireEditor			yLabelEditor;

		/**
		 * Holds either an editor's component or a JTextField; the casts in the label getters and
		 * setters hold only because the editor field is null in the JTextField case.
		 */
		private JComponent				xLabelTextField;
		private JComponent				yLabelTextField;

		private JPanel					panel;

		public GraphSettingsPanel ()
		{
			this.panel = initUI ();
		}

		public JPanel getPanel ()
		{
			return this.panel;
		}

		/**
		 * Logs each property change of the x label editor's component at info level; it changes no
		 * state.
		 */
		private class J2DPropertyChangeListener implements PropertyChangeListener
		{

			@Override
			public void propertyChange (PropertyChangeEvent evt)
			{
				String propName = evt.getPropertyName ();
				LOGGER.info ("prop " + propName + " changed to " + evt.getNewValue ());

			}
		}

		private JPanel initUI ()
		{
			// Shared by all six numeric fields and both label components, so tabbing or clicking
			// into any of them selects its whole text, ready to be overwritten.
			final FocusListener focusListener = new FocusListener ()
			{
				public void focusGained (final FocusEvent focusEvent)
				{
					// Temporary focus gains are ignored, which leaves the current selection as it
					// is.
					if ( !focusEvent.isTemporary () )
					{
						// Deferred with invokeLater so the selection is made after the focus event
						// and any events already queued, such as the mouse press that gave the
						// focus.
						SwingUtilities.invokeLater (new Runnable ()
						{
							public void run ()
							{
								Object source = focusEvent.getSource ();
								if (source instanceof JTextComponent)
								{
									((JTextComponent) source).selectAll ();
								}
							}
						});
					}
				}

				public void focusLost (FocusEvent e)
				{
				}
			};

			// Each numeric field gets a name from its resource key, a label bound with setLabelFor
			// and the select-all focus listener.
			xMinTextField = new JTextField ();
			setComponentName (xMinTextField, XMIN_RESOURCE_KEY + NAME_RESOURCE_SUFFIX);
			JLabel xMinLabel = new JLabel (lookupMessage (XMIN_RESOURCE_KEY + TEXT_LABEL_SUFFIX));
			xMinLabel.setLabelFor (xMinTextField);
			xMinTextField.addFocusListener (focusListener);

			xMaxTextField = new JTextField ();
			setComponentName (xMaxTextField, XMAX_RESOURCE_KEY + NAME_RESOURCE_SUFFIX);
			JLabel xMaxLabel = new JLabel (lookupMessage (XMAX_RESOURCE_KEY + TEXT_LABEL_SUFFIX));
			xMaxLabel.setLabelFor (xMaxTextField);
			xMaxTextField.addFocusListener (focusListener);

			yMinTextField = new JTextField ();
			setComponentName (yMinTextField, YMIN_RESOURCE_KEY + NAME_RESOURCE_SUFFIX);
			JLabel yMinLabel = new JLabel (lookupMessage (YMIN_RESOURCE_KEY + TEXT_LABEL_SUFFIX));
			yMinLabel.setLabelFor (yMinTextField);
			yMinTextField.addFocusListener (focusListener);

			yMaxTextField = new JTextField ();
			setComponentName (yMaxTextField, YMAX_RESOURCE_KEY + NAME_RESOURCE_SUFFIX);
			JLabel yMaxLabel = new JLabel (lookupMessage (YMAX_RESOURCE_KEY + TEXT_LABEL_SUFFIX));
			yMaxLabel.setLabelFor (yMaxTextField);
			yMaxTextField.addFocusListener (focusListener);

			xSclTextField = new JTextField ();
			setComponentName (xSclTextField, XSCALE_RESOURCE_KEY + NAME_RESOURCE_SUFFIX);
			JLabel xSclLabel = new JLabel (lookupMessage (XSCALE_RESOURCE_KEY + TEXT_LABEL_SUFFIX));
			xSclLabel.setLabelFor (xSclTextField);
			xSclTextField.addFocusListener (focusListener);

			ySclTextField = new JTextField ();
			setComponentName (ySclTextField, YSCALE_RESOURCE_KEY + NAME_RESOURCE_SUFFIX);
			JLabel ySclLabel = new JLabel (lookupMessage (YSCALE_RESOURCE_KEY + TEXT_LABEL_SUFFIX));
			ySclLabel.setLabelFor (ySclTextField);
			ySclTextField.addFocusListener (focusListener);

			axesCheckBox = new JCheckBox ();
			JLabel axesLabel = new JLabel (lookupMessage (SHOW_AXES_RESOURCE_KEY + TEXT_LABEL_SUFFIX));
			setComponentName (axesCheckBox, SHOW_AXES_RESOURCE_KEY + NAME_RESOURCE_SUFFIX);
			axesLabel.setLabelFor (axesCheckBox);
			axesCheckBox.addActionListener (new ActionListener ()
			{
				// Turning axes on also selects the labels checkbox, so labels come back whenever
				// axes do; turning them off clears and disables it.
				public void actionPerformed (ActionEvent ae)
				{
					/*
					 * When the axes are disabled, disable the
					 * axis labels checkbox.
					 */
					axesLabelsOnCheckBox.setSelected (axesCheckBox.isSelected ());
					axesLabelsOnCheckBox.setEnabled (axesCheckBox.isSelected ());
				}
			});

			coordsCheckBox = new JCheckBox ();
			JLabel coordsLabel = new JLabel (lookupMessage (SHOW_COORDINATES_RESOURCE_KEY + TEXT_LABEL_SUFFIX));
			setComponentName (coordsCheckBox, SHOW_COORDINATES_RESOURCE_KEY + NAME_RESOURCE_SUFFIX);
			coordsLabel.setLabelFor (coordsCheckBox);

			gridCheckBox = new JCheckBox ();
			JLabel gridLabel = new JLabel (lookupMessage (SHOW_GRID_RESOURCE_KEY + TEXT_LABEL_SUFFIX));
			setComponentName (gridCheckBox, SHOW_GRID_RESOURCE_KEY + NAME_RESOURCE_SUFFIX);
			gridLabel.setLabelFor (gridCheckBox);

			axesLabelsOnCheckBox = new JCheckBox ();
			axesLabelsOnCheckBox.addActionListener (new ActionListener ()
			{
				public void actionPerformed (ActionEvent ae)
				{
					updateAxisVariables ();
				}
			});
			JLabel axesLabelsOnLabel = new JLabel (lookupMessage (SHOW_AXESLBL_RESOURCE_KEY + TEXT_LABEL_SUFFIX));
			setComponentName (axesLabelsOnCheckBox, SHOW_AXESLBL_RESOURCE_KEY + NAME_RESOURCE_SUFFIX);
			axesLabelsOnLabel.setLabelFor (axesLabelsOnCheckBox);

			// Two label/field column pairs separated by a 7dlu gap; the nine rows match the nine
			// builder lines below, and the sixth, taller growing row holds the axis label fields.
			FormLayout layout = new FormLayout (
					// columns
					"right:max(40dlu;p), 4dlu, 80dlu, 7dlu, " + // first section
					"right:max(40dlu;p), 4dlu, 80dlu",           // 2nd section
					// rows
					"20dlu, 20dlu, 20dlu, 20dlu, 20dlu, 30dlu:grow, 20dlu, 20dlu, 20dlu"
					);

			DefaultFormBuilder builder = new DefaultFormBuilder (layout);

			JLabel xLabelLabel;
			JLabel yLabelLabel;

			// The axis label component names are built from the .name resources through UIUtils
			// with a "fld" argument, in both branches below.
			String xUiObjectName = UIUtils.getUIObjectName ( "fld", lookupMessage (XAXISLBL_RESOURCE_KEY + NAME_RESOURCE_SUFFIX));
			String yUiObjectName = UIUtils.getUIObjectName ( "fld", lookupMessage (YAXISLBL_RESOURCE_KEY + NAME_RESOURCE_SUFFIX));
			if (activityModel != null)
			{
				// Both editors are created on the builder's panel before any component is appended
				// to it.
				this.xLabelEditor = activityModel.getMathEditor (builder.getPanel (), false);
				this.xLabelEditor.setName (xUiObjectName);

				this.yLabelEditor = activityModel.getMathEditor (builder.getPanel (), false);
				this.yLabelEditor.setName (yUiObjectName);

				this.xLabelTextField = this.xLabelEditor.getComponent ();
				// setXLabelValue finds the editor already set, so the value goes through the
				// editor's setValue.
				this.setXLabelValue (windowSettings.getXLabel ());

				this.xLabelTextField.addPropertyChangeListener (new J2DPropertyChangeListener ());

				this.yLabelTextField = this.yLabelEditor.getComponent ();
				this.setYLabelValue (windowSettings.getYLabel ());
			}
			else
			{
				/* Plain text fields when there is no activity model */
				LimitDocument xLabelDoc = new LimitDocument (MAX_LABEL_LENGTH);
				LimitDocument yLabelDoc = new LimitDocument (MAX_LABEL_LENGTH);

				// The initial label text comes from windowSettings through the constructor; 6 is
				// the column count.
				this.xLabelTextField = new JTextField (xLabelDoc, windowSettings.getXLabel (), 6);
				this.xLabelTextField.setName (xUiObjectName);
				this.yLabelTextField = new JTextField (yLabelDoc, windowSettings.getYLabel (), 6);
				this.yLabelTextField.setName (yUiObjectName);
			}
			xLabelLabel = new JLabel (lookupMessage (XAXISLBL_RESOURCE_KEY + TEXT_LABEL_SUFFIX));
			xLabelLabel.setLabelFor (this.xLabelTextField);
			// The label components get the same select-all listener as the numeric fields.
			this.xLabelTextField.addFocusListener (focusListener);

			yLabelLabel = new JLabel (lookupMessage (YAXISLBL_RESOURCE_KEY + TEXT_LABEL_SUFFIX));
			yLabelLabel.setLabelFor (this.yLabelTextField);
			this.yLabelTextField.addFocusListener (focusListener);

			/* Set up the values from the WindowSettings instance */
			setupEntryFields ();
			updateAxisVariables ();

			// Fills the layout line by line: a separator, then two label/field pairs per line,
			// with nextLine moving to the next row.
			builder.addSeparator (lookupMessage ("activities.graphSettings.domainAndRangeGroup.label"));
			builder.nextLine ();
			builder.append (xMinLabel, this.xMinTextField);
			builder.append (xMaxLabel, this.xMaxTextField);
			builder.nextLine ();
			builder.append (yMinLabel, this.yMinTextField);
			builder.append (yMaxLabel, this.yMaxTextField);
			builder.nextLine ();
			builder.addSeparator (lookupMessage ("activities.graphSettings.axesGroup.label"));
			builder.nextLine ();
			builder.append (xSclLabel, this.xSclTextField);
			builder.append (ySclLabel, this.ySclTextField);
			builder.nextLine ();
			builder.append (xLabelLabel, this.xLabelTextField);
			builder.append (yLabelLabel, this.yLabelTextField);
			builder.nextLine ();
			builder.addSeparator (lookupMessage ("activities.graphSettings.optionsGroup.label"));
			builder.nextLine ();
			builder.append (gridLabel, this.gridCheckBox);
			builder.append (coordsLabel, this.coordsCheckBox);
			builder.nextLine ();
			builder.append (axesLabel, this.axesCheckBox);
			builder.append (axesLabelsOnLabel, this.axesLabelsOnCheckBox);
			builder.nextLine ();

			return builder.getPanel ();
		}

		/**
		 * Copies windowSettings into the fields; it runs once, from initUI, and ok () restores
		 * single fields from windowSettings after an error.
		 */
		private void setupEntryFields ()
		{
			this.xMinTextField.setText (toText (windowSettings.getXMin ()));
			this.xMaxTextField.setText (toText (windowSettings.getXMax ()));
			this.yMinTextField.setText (toText (windowSettings.getYMin ()));
			this.yMaxTextField.setText (toText (windowSettings.getYMax ()));

			// Scales use Double.toString directly, so 2 shows as "2.0" with no grouping commas.
			this.xSclTextField.setText (Double.toString (windowSettings.getXScl ()));
			this.ySclTextField.setText (Double.toString (windowSettings.getYScl ()));

			this.axesCheckBox.setSelected (windowSettings.isAxesOn ());
			this.coordsCheckBox.setSelected (windowSettings.isCoordsOn ());
			this.gridCheckBox.setSelected (windowSettings.isGridOn ());
			this.axesLabelsOnCheckBox.setSelected (windowSettings.isShowingLabels ());
			// Same rule as the axes checkbox listener: the labels checkbox is usable only while
			// axes are selected.
			this.axesLabelsOnCheckBox.setEnabled (this.axesCheckBox.isSelected ());

			/* Scroll to the beginning of the text field */
			this.xMinTextField.setCaretPosition (0);
			this.xMaxTextField.setCaretPosition (0);
			this.yMinTextField.setCaretPosition (0);
			this.yMaxTextField.setCaretPosition (0);
		}

		/**
		 * Turns a bound into field text that ok () can parse back. For example -10.0 becomes "-10"
		 * and 12345.5 becomes "12,345.5", which ok () reads as 12345.5 once the comma is dropped.
		 */
		public String toText (double d)
		{
			String str = Double.toString (d);
			// Values that Double.toString writes in exponent form, such as 1.0E10, are kept as is;
			// Double.parseDouble accepts that form.
			if (-1 == str.toLowerCase ().indexOf ('e'))
			{
				// US digits and separators, which ok () reads back once the grouping commas are dropped
				NumberFormat nf = NumberFormat.getInstance (Locale.US);
				// Caps the fraction: 0.123456789 is shown as "0.12345679".
				nf.setMaximumFractionDigits (8);
				str = nf.format (d);
			}

			return str;
		}

		private void updateAxisVariables ()
		{
		}

		/**
		 * Returns the editor's value when an editor exists, otherwise the plain field's text.
		 */
		private String getXLabelValue ()
		{
			String value;
			if (this.xLabelEditor != null)
			{
				value = this.xLabelEditor.getValue ();
			}
			else
			{
				value = ((JTextField) this.xLabelTextField).getText ();
			}
			return value;
		}

		private String getYLabelValue ()
		{
			String value;
			if (this.yLabelEditor != null)
			{
				value = this.yLabelEditor.getValue ();
			}
			else
			{
				value = ((JTextField) this.yLabelTextField).getText ();
			}
			return value;
		}

		/**
		 * Writes through the editor when there is one, otherwise into the plain JTextField.
		 */
		private void setXLabelValue (String value)
		{
			if (this.xLabelEditor != null)
			{
				this.xLabelEditor.setValue (value);
			}
			else
			{
				((JTextField) this.xLabelTextField).setText (value);
			}
		}

		private void setYLabelValue (String value)
		{
			if (this.yLabelEditor != null)
			{
				this.yLabelEditor.setValue (value);
			}
			else
			{
				((JTextField) this.yLabelTextField).setText (value);
			}
		}

		/**
		 * Validates in order: labels, then the four bounds, then the bounds as a range, then the
		 * scales. The first failure shows a message, restores the field it names from
		 * windowSettings and returns false; only a full pass updates windowSettings and returns
		 * true.
		 */
		public boolean ok ()
		{
			double xMin;
			double xMax;
			double yMin;
			double yMax;

			// Labels are checked before any number, using the rule in
			// WindowSettings.isValidAxisLabel.
			if ( ! windowSettings.isValidAxisLabel (this.getXLabelValue ()))
			{
				// The message shows the rejected text, read before setXLabelValue restores the
				// stored label.
				showComponentError (SETTINGS_RESOURCE_KEY + ".invalidXLabel", new String[] { this.getXLabelValue () }, xLabelTextField, windowSettings.getXLabel ());
				setXLabelValue (windowSettings.getXLabel ());
				return false;
			}
			if ( ! windowSettings.isValidAxisLabel (this.getYLabelValue ()))
			{
				showComponentError (SETTINGS_RESOURCE_KEY + ".invalidYLabel", new String[] { this.getYLabelValue () }, yLabelTextField, windowSettings.getYLabel ());
				setYLabelValue (windowSettings.getYLabel ());
				return false;
			}

			try
			{
				// Grouping commas are removed before parsing, so "1,000" is read as 1000.0; text
				// that still does not parse goes to the catch block.
				try
				{
					xMin = Double.parseDouble (xMinTextField.getText ().replaceAll (",", ""));
				}
				catch (NumberFormatException nfe)
				{
					// The original value passed here is null, so the field is restored on the next
					// line instead; the rethrow reaches the outer catch, which returns false.
					showComponentError (SETTINGS_RESOURCE_KEY + ".invalidXMinNumber", new String[] { xMinTextField.getText () }, xMinTextField, null);
					xMinTextField.setText (toText (windowSettings.getXMin ()));
					throw nfe;
				}
				try
				{
					xMax = Double.parseDouble (xMaxTextField.getText ().replaceAll (",", ""));
				}
				catch (NumberFormatException nfe)
				{
					showComponentError (SETTINGS_RESOURCE_KEY + ".invalidXMaxNumber", new String[] { xMaxTextField.getText () }, xMaxTextField, null);
					xMaxTextField.setText (toText (windowSettings.getXMax ()));
					throw nfe;
				}
				try
				{
					yMin = Double.parseDouble (yMinTextField.getText ().replaceAll (",", ""));
				}
				catch (NumberFormatException nfe)
				{
					showComponentError (SETTINGS_RESOURCE_KEY + ".invalidYMinNumber", new String[] { yMinTextField.getText () }, yMinTextField, null);
					yMinTextField.setText (toText (windowSettings.getYMin ()));
					throw nfe;
				}
				try
				{
					yMax = Double.parseDouble (yMaxTextField.getText ().replaceAll (",", ""));
				}
				catch (NumberFormatException nfe)
				{
					showComponentError (SETTINGS_RESOURCE_KEY + ".invalidYMaxNumber", new String[] { yMaxTextField.getText () }, yMaxTextField, null);
					yMaxTextField.setText (toText (windowSettings.getYMax ()));
					throw nfe;
				}

				/* Create a copy the existing WindowSettings instance for error recovery */
				WindowSettings  validatedSettings = new WindowSettings ();
				// All changes go into this copy, so a failure at any later step leaves
				// windowSettings unchanged.
				validatedSettings.copyWindowSettings (windowSettings);

				/* Try the supplied Xs and Ys. */
				try
				{
					validatedSettings.setWindowBounds (xMin, xMax, yMin, yMax);
				}
				catch (WindowSettingsException wsExc)
				{
					// The message goes to the max field of the axis whose range was rejected.
					if (wsExc.isInvalidX ())
					{
						showComponentError (SETTINGS_RESOURCE_KEY + ".invalidXRange", new String[] { xMaxTextField.getText () }, xMaxTextField, null);
					}
					else if (wsExc.isInvalidY ())
					{
						showComponentError (SETTINGS_RESOURCE_KEY + ".invalidYRange", new String[] { yMaxTextField.getText () }, yMaxTextField, null);
					}
					// If the exception marks neither axis, no message is shown, but ok () still
					// returns false.
					throw wsExc;
				}

				/* Try to set the Xscl and Yscl */
				validatedSettings.setXScl (validateDouble (xSclTextField, SETTINGS_RESOURCE_KEY + ".invalidXScl", windowSettings.getXScl (), 0d, Double.MAX_VALUE, true));
				validatedSettings.setYScl (validateDouble (ySclTextField, SETTINGS_RESOURCE_KEY + ".invalidYScl", windowSettings.getYScl (), 0d, Double.MAX_VALUE, true));

				/* Copy the checkbox states */
				validatedSettings.setAxesOn (axesCheckBox.isSelected ());
				validatedSettings.setShowingLabels (axesLabelsOnCheckBox.isSelected ());
				validatedSettings.setCoordsOn (coordsCheckBox.isSelected ());
				validatedSettings.setGridOn (gridCheckBox.isSelected ());

				// The labels were validated at the start of this method.
				validatedSettings.setXLabel (this.getXLabelValue ());
				validatedSettings.setYLabel (this.getYLabelValue ());

				/* All is well. Propagate this copy to the original WindowSettings instance */
				windowSettings.copyWindowSettings (validatedSettings);

			}
			catch (Exception Exc)
			{
				// Any exception from the steps above ends here; its message was already shown
				// where it was thrown, so this only reports failure and the dialog stays open.
				return false;
			}

			return true;
		}

		/**
		 * Parses a field with commas removed, optionally takes the absolute value, and requires
		 * the result to lie strictly inside the two bounds. On failure it focuses the field, shows
		 * the type key's error with the text and bounds, resets the field to oldValue and
		 * rethrows.
		 */
		private double validateDouble (JTextField targetTextField, String type, double oldValue, double lowRangeValue, double highRangeValue, boolean absolute)
			throws Exception
		{
			double dblValue = oldValue;
			try
			{
				dblValue = Double.parseDouble (targetTextField.getText ().replaceAll (",", ""));
				if (absolute)
				{
					dblValue = Math.abs (dblValue);
				}
				// Both bounds are excluded: with low 0, a value of 0 fails and 0.5 passes.
				if ( (dblValue <= lowRangeValue) || (dblValue >= highRangeValue))
				{
					dblValue = oldValue;
					// Thrown so that an out-of-range value takes the same error path as unparsable
					// text.
					throw new RuntimeException ("Illegal value");
				}
			}
			catch (Exception Exc)
			{
				targetTextField.requestFocus ();
				// The rejected text is read before the reset below, so the message shows what the
				// user typed.
				Object[] args = { targetTextField.getText (), new Double (lowRangeValue), new Double (highRangeValue) };

				JOptionPane.showMessageDialog (targetTextField, formatMessage (type + ".text", args), lookupMessage (type + ".title"),
						JOptionPane.ERROR_MESSAGE);
				// Restored with Double.toString, the same format setupEntryFields uses for scales.
				targetTextField.setText (Double.toString (oldValue));
				throw Exc;
			}

			return dblValue;
		}
	} // end class GraphSettingsPanel

	/** 
	 * The "Ok" action.
	 */
	private class OkAction
	extends BaseAbstractAction
	{
		private static final long	serialVersionUID	= 1L;

		/**
		 * The resource key goes to BaseAbstractAction; clearing SHORT_DESCRIPTION leaves the
		 * button with no tooltip.
		 */
		public OkAction ()
		{
			super (OK_RESOURCE_KEY);
			putValue (Action.SHORT_DESCRIPTION, null);
		}

		public void actionPerformed (final ActionEvent e)
		{
			// The dialog closes only after ok () has validated every field and copied the result
			// into windowSettings.
			if (graphSettingsPanel.ok ())
			{

				/* Dispose of this window */
				dispose ();

				/* Remove the key event dispatcher again */
				removeKeyEventDispatcher ();
			}
		}

		@Override
		public void updateEnableState ()
		{
		}
	}

	/** 
	 * The "Cancel" action.
	 */
	private class CancelAction
	extends BaseAbstractAction
	{
		private static final long	serialVersionUID	= 1L;

		public CancelAction ()
		{
			super (CANCEL_RESOURCE_KEY);
			putValue (Action.SHORT_DESCRIPTION, null);
		}

		/**
		 * Closes without calling ok (), so windowSettings keeps its values even if fields were
		 * edited.
		 */
		public void actionPerformed (final ActionEvent e)
		{
			/* Dispose of this window */
			dispose ();

			/*
			 * Don't apply any of the changes.
			 */

			/* Remove the key event dispatcher again */

			removeKeyEventDispatcher ();
		}

		@Override
		public void updateEnableState ()
		{
		}
	}

	/** Event dispatcher for key events */
	private class KeyDispatcher implements KeyEventDispatcher
	{
		/**
		 * Called when a key event is received; only keys pressed in this
		 * dialog, not in its error boxes, run OK or Cancel.
		 * @return <code>false</code>, so that
		 * the event may be further processed.
		 */
		public boolean dispatchKeyEvent (KeyEvent e)
		{
			// Only key presses whose component has this dialog as its root are handled, so Enter
			// in a JOptionPane error box closes that box instead of running OK again.
			if (e.getID () == KeyEvent.KEY_PRESSED && SwingUtilities.getRoot (e.getComponent ()) == WindowSettingsDialog.this)
			{
				switch (e.getKeyCode ())
				{
				case KeyEvent.VK_ESCAPE :
					cancelAction.actionPerformed (new ActionEvent (this, ActionEvent.ACTION_PERFORMED, "Cancel"));
					break;
				case KeyEvent.VK_ENTER :
					okAction.actionPerformed (new ActionEvent (this, ActionEvent.ACTION_PERFORMED, "Ok"));
					break;
				}
			}

			// Returns false even after acting, so the focused component still receives the key.
			return false;
		}
	}

	/**
	 * Buttons align to the trailing edge with a 10-pixel gap and a 10-pixel space above them.
	 */
	private class ButtonPanel
	extends JPanel
	{
		private static final long	serialVersionUID	= 1L;

		public ButtonPanel ()
		{
			super (new FlowLayout (FlowLayout.TRAILING, 10, 0));
			setBorder (new EmptyBorder (10, 0, 0, 0));

			JButton okButton = new JButton (okAction);
			UIUtils.setComponentName (okButton, lookupMessage (OK_RESOURCE_KEY + NAME_RESOURCE_SUFFIX));

			JButton cancelButton = new JButton (cancelAction);
			UIUtils.setComponentName (cancelButton, lookupMessage (CANCEL_RESOURCE_KEY + NAME_RESOURCE_SUFFIX));

			// On a Mac Cancel comes first, which puts OK at the trailing end; elsewhere OK comes
			// first.
			if (NavPlatformManagement.isMac ())
			{
				add (cancelButton);
				add (okButton);
			}
			else
			{
				add (okButton);
				add (cancelButton);
			}
		}
	}

	/* The WindowSettings being edited. */
	private WindowSettings	windowSettings;

	/* The panel with all the graph settings */
	private GraphSettingsPanel	graphSettingsPanel;

	/**
	 * Creates a dialog for graph settings.
	 * @param parent the parent.
	 * @param windowSettings the window settings.
	 * @param activityModel the model that supplies the label
	 *     editors, or <code>null</code> to use plain text fields.
	 */
	public WindowSettingsDialog (Dialog parent, WindowSettings windowSettings, IActivityModel activityModel)
	{
		// Modal, so the caller's setVisible call blocks until the dialog is closed.
		super (parent, true);
		// The same manager instance is used to add and to remove the dispatcher, so it is removed
		// from the manager it was added to.
		this.keyboardFocusManager = KeyboardFocusManager.getCurrentKeyboardFocusManager ();
		this.keyDispatcher = new KeyDispatcher ();
		init (parent, windowSettings, activityModel);
	}

	/**
	 * Creates a dialog for graph settings.
	 * @param parent the parent.
	 * @param windowSettings the window settings.
	 * @param activityModel the model that supplies the label
	 *     editors, or <code>null</code> to use plain text fields.
	 */
	public WindowSettingsDialog (Frame parent, WindowSettings windowSettings, IActivityModel activityModel)
	{
		super (parent, true);
		this.keyboardFocusManager = KeyboardFocusManager.getCurrentKeyboardFocusManager ();
		this.keyDispatcher = new KeyDispatcher ();
		init (parent, windowSettings, activityModel);
	}

	/**
	 * Stores the settings and model before initUI, since GraphSettingsPanel reads both while it
	 * builds its fields.
	 */
	protected void init (Window parent, WindowSettings windowSettingsIn, IActivityModel activityModel)
	{
		this.windowSettings = windowSettingsIn;
		this.activityModel = activityModel;

		setTitle (lookupMessage (SETTINGS_RESOURCE_KEY + ".title"));
		setName (UIUtils.getUIObjectName ( "dlg", lookupMessage (SETTINGS_RESOURCE_KEY +NAME_RESOURCE_SUFFIX)));

		initUI ();

		// Packs before setLocationRelativeTo, so the final size is known when the dialog is placed
		// over the parent.
		pack ();
		setLocationRelativeTo (parent);
		setResizable (false);
	}

	protected void initUI ()
	{
		setFocusTraversalPolicy (new EditableItemFocusTraversalPolicy ());

		// JDialog's default content pane is a JPanel, which makes this cast hold unless the
		// content pane is replaced.
		JPanel contentPane = (JPanel) getContentPane ();
		contentPane.setBorder (new EmptyBorder (20, 20, 20, 20));
		contentPane.setLayout (new BorderLayout ());

		graphSettingsPanel = new GraphSettingsPanel ();
		contentPane.add (graphSettingsPanel.getPanel (), BorderLayout.CENTER);
		contentPane.add (new ButtonPanel (), BorderLayout.SOUTH);

		// From here on, Enter and Escape pressed anywhere in this dialog run OK and Cancel.
		keyboardFocusManager.addKeyEventDispatcher (keyDispatcher);

		/* Closing the window acts as Cancel, which removes the key event dispatcher again */
		addWindowListener (new WindowAdapter ()
		{
			@Override
			public void windowClosing (WindowEvent e)
			{
				// Closing from the title bar behaves like Cancel: it disposes the dialog and
				// removes the dispatcher.
				cancelAction.actionPerformed (new ActionEvent (this, ActionEvent.ACTION_PERFORMED, "Cancel"));
			}
		});
	}

	private void removeKeyEventDispatcher ()
	{
		keyboardFocusManager.removeKeyEventDispatcher (keyDispatcher);
	}

	/**
	 * Focuses the target, shows a modal error built from key plus .text (formatted with args) and
	 * key plus .title, then, when originalValue is non-null and the target is a JTextField, puts
	 * that value back.
	 */
	private void showComponentError (String key, Object [] args, JComponent targetComponent, Object originalValue)
	{
		targetComponent.requestFocus ();
		JOptionPane.showMessageDialog (targetComponent, formatMessage (key + ".text", args), lookupMessage (key + ".title"), JOptionPane.ERROR_MESSAGE);
		if ((originalValue != null) && (targetComponent instanceof JTextField))
		{
			((JTextField) targetComponent).setText ((String) originalValue);
		}
	}

	/**
	 * Looks up the name and removes every space before passing it to UIUtils; for example a
	 * looked-up "X Min" would become "XMin".
	 */
	public void setComponentName (JComponent component, String nameKey)
	{
		UIUtils.setComponentName (component, lookupMessage (nameKey).replace(" ", ""));
	}
}
