/*
 * Edits an equation as plain text while focused, then paints it with stacked fractions through
 * EquationRenderer once focus leaves. A focus listener drives this cycle. Losing focus runs
 * validateInput, which stores a fraction iterator or the raw text in objectToRender, and
 * paintComponent draws that value while the field is unfocused.
 */
package com.ti.eps.nav.host.gui.activities.numberline;

import com.ti.eps.nav.host.gui.utilities.EquationRenderer;
import com.ti.eps.nav.host.gui.utilities.FractionEditable;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JTextField;

/**
 * A text field for entering equations, rendered with fractions while it
 * does not have the focus.
 */
public class NumberlineEquationEditor extends JTextField implements FractionEditable {
	
	private Font standardFont;
	private Font uniFont;
	
	/**
	 * Null until the first focus loss, so before then an unfocused editor paints only its
	 * background.
	 */
	protected Object objectToRender;

	public NumberlineEquationEditor() {
		super();
		initUI();
	}

	public NumberlineEquationEditor(final String text, final int columns) {
		super(text, columns);
		initUI();
	}

	/**
	 * @return the objectToRender
	 */
	public Object getObjectToRender() {
		return objectToRender;
	}

	private void setObjectToRender(Object objectToRender) {
	}

	private void initUI() {
		uniFont = new Font("TI Uni", getFont().getStyle(), getFont()
				.getSize());
		standardFont = getFont();

		addFocusListener(new FocusListener() {
			// Records whether the last focus loss was temporary, so returning from it keeps the
			// caret instead of selecting all text.
			private boolean wasTemporary = false;

			@Override
			public void focusGained(FocusEvent e) {
				setFont(uniFont);
				if (!wasTemporary) {
					selectAll();
				}
			}

			@Override
			public void focusLost(FocusEvent e) {
				wasTemporary = e.isTemporary();
				// The normal font comes back only for text that parses and a permanent loss;
				// invalid text keeps the editing font.
				if (validateInput()) {
					if (!e.isTemporary()) {
						setFont(standardFont);
					}
				}
			}
		});
	}

	public NumberlineEquation getEquation() {
		return new NumberlineEquation(this.getText());
	}

	/**
	 * @return true if the text is a valid equation
	 */
	protected boolean validateInput() {
		final NumberlineEquation equation = getEquation();
		if (equation.isValid()) {
			objectToRender = equation.fractionIterator();
		} else {
			objectToRender = getText();
		}
		return equation.isValid();
	}

	@Override
	public Dimension getPreferredSize() {
		final Dimension d = super.getPreferredSize();
		// The height always leaves room for a fraction, two text lines plus the bar, while the
		// width is left to the text field.
		d.height = EquationRenderer.getPreferredSize("", this, true).height;
		return d;
	}
	
	@Override
	public void paintComponent(Graphics g) {
		if (hasFocus()) {
			super.paintComponent(g);
		} else {
			EquationRenderer.paintEquation(g, this, objectToRender);
		}
	}
}
