/*
 * Draws equations with each fraction shown as a numerator stacked over a denominator, both as a
 * table-cell renderer and through static helpers that other components call. setValue records the
 * value and whether it is a valid equation whose text holds the fraction character.
 * getPreferredSize and paintComponent use that flag to choose a two-line or one-line layout. Each
 * painter walks a FractionEquationIterator: a numerator is held until its denominator arrives,
 * then both are centred over a bar as wide as the wider one, while other pieces share one
 * baseline.
 */
package com.ti.eps.nav.host.gui.utilities;

import com.ti.eps.calc.math.equation.EquationHandler;
import com.ti.eps.calc.math.equation.FractionEquationIterator;
import com.ti.eps.nav.host.gui.activities.UserEquation;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.util.regex.Pattern;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class EquationRenderer extends DefaultTableCellRenderer {
	private static final long serialVersionUID = 1L;

	/**
	 * Pixel gap added after certain pieces so that a unit and the fraction that follows do not
	 * touch.
	 */
	private static final int UNIT_FRAC_SEP_WIDTH = 3;
	private static final int BORDER_THICKNESS = 1;
	private static final int FRACTION_BAR_HEIGHT = 1;

	/**
	 * Set only by forceFractionHeight and never cleared, so once it is forced the two-line height
	 * holds for every later value.
	 */
	private boolean isFractionHeight = false;
	private Object value;
	private boolean hasFraction;
	private Dimension preferredSize = new Dimension();
	
	/** The default unit character. */
	private static final String UNIT_CHAR = "\u2423";

	/** The default fraction character. */
	private static final String FRAC_CHAR = "\uF01E";

	private static final Pattern FRAC_PATTERN = Pattern.compile("[" + UNIT_CHAR + FRAC_CHAR + "]");

	public EquationRenderer() {
	}

	public EquationRenderer(final Font f) {
		this();
		this.setFont(f);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
	}

	@Override
	public void setValue(final Object value) {
		if (value instanceof UserEquation) {
			final UserEquation eq = (UserEquation) value;
			// Only a valid equation that contains the fraction character counts; invalid text gets
			// the one-line height even if it holds that character.
			this.hasFraction = eq.isValid() && eq.getAsString().contains(FRAC_CHAR);
		} else if (value instanceof EquationHandler) {
			this.hasFraction = ((EquationHandler)value).isValid() && ((EquationHandler)value).getAsString().contains(FRAC_CHAR); 
		} else {
			this.hasFraction = false;
		}
		this.value = value;
		super.setValue(value);
	}

	public void forceFractionHeight() {
		this.isFractionHeight = true;
	}

	@Override
	public Dimension getPreferredSize() {
		final FontMetrics fm = getFontMetrics(getFont());
		// The width is that of a fixed sample string, the same for every value.
		final int wd = fm.stringWidth("1000 1000");
		final int lineHeight = fm.getHeight();
		// Example: a font height of 15 gives 31 for a fraction (two lines plus the one-pixel bar)
		// and 15 otherwise.
		final int fractionHeight = 2 * fm.getHeight() + FRACTION_BAR_HEIGHT;
		preferredSize.setSize(wd, (this.isFractionHeight || this.hasFraction) ? fractionHeight : lineHeight);
		return preferredSize;
	}

	@Override
	protected void paintComponent(final Graphics g) {
		// Values with no equation form fall back to the label's normal text painting.
		if (!(this.value instanceof UserEquation || this.value instanceof FractionEquationIterator || this.value instanceof EquationHandler)) {
			super.paintComponent(g);
		} else {
			FractionEquationIterator fit = null;
			if (this.value instanceof UserEquation) {
				fit = ((UserEquation) this.value).getTargetEquation().fractionIterator();
			} else if (this.value instanceof EquationHandler){
				fit = ((EquationHandler) this.value).fractionIterator();
			} else {
				fit = (FractionEquationIterator) this.value;
			}

			if (this.isOpaque()) {
				// Paint the background
				g.setColor(getBackground());
				g.fillRect(0, 0, this.getWidth(), this.getHeight());
				g.setColor(getForeground());
			}

			if (hasFraction) {
				final FontMetrics fm = getFontMetrics(getFont());

				int ascent = fm.getMaxAscent();
				int ht = fm.getHeight();

				int numeratorBaseline = BORDER_THICKNESS + ascent + FRACTION_BAR_HEIGHT + BORDER_THICKNESS + ascent / 2;

				String numer = null;
				// y is the position of the fraction bar
				int x = BORDER_THICKNESS, y = BORDER_THICKNESS + ascent;
				while (fit.hasNext()) {
					String item = fit.next();
					if (fit.isFractionPart()) {
						// The numerator is held until the next piece, its denominator, arrives;
						// the bar is as wide as the wider of the two, and each is centred over it.
						if (fit.isNumerator()) {
							numer = item;
						} else {
							int wnum = fm.stringWidth(numer);
							int wden = fm.stringWidth(item);
							int wf = Math.max(wnum, wden);
							g.drawLine(x, y, x + wf - 1, y);
							g.drawString(numer, x + (wf / 2 - wnum / 2), y - FRACTION_BAR_HEIGHT);
							g.drawString(item, x + (wf / 2 - wden / 2), y + fm.getMaxAscent());
							x += wf;
						}
					} else {
						// A plain piece clears any held numerator; empty pieces draw nothing and
						// add no gap.
						numer = null;
						if (item.length() > 0) {
							// With the same numbers the baseline is 13 - 1 + 6 = 18, which centres
							// plain text on the bar.
							g.drawString(item, x, y - FRACTION_BAR_HEIGHT + fm.getMaxAscent() / 2);
							x += fm.stringWidth(item) + UNIT_FRAC_SEP_WIDTH;
						}
					}
				}
			} else {
				String txt = String.valueOf(this.value);
				// An EquationHandler is shown by its own string form rather than by toString.
				if (this.value instanceof EquationHandler) {
					txt = ((EquationHandler)this.value).getAsString();
				}
				
				// Paint text
				FontMetrics fm = g.getFontMetrics();
				Insets ins = getInsets();
				int ht = getHeight();
				// Centres the text vertically: with top inset 1, height 20, ascent 12 and descent
				// 4 the baseline is 1 + 10 + 6 - 2 = 15.
				g.drawString(txt, ins.left, ins.top + ht / 2 + fm.getMaxAscent() / 2 - fm.getMaxDescent() / 2);
			}
		}
	}

	public static void paintEquation(final Graphics g, final JComponent editor, final Object value) {
		if (editor.isOpaque()) {
			// Paint the background
			g.setColor(editor.getBackground());
			g.fillRect(0, 0, editor.getWidth(), editor.getHeight());
			g.setColor(editor.getForeground());
		}

		// The drawing area starts at the left inset and spans the whole component, so the bar sits
		// at its vertical middle.
		EquationRenderer.paintEquation(g, editor, value, new Rectangle(editor.getInsets().left, 0, editor.getWidth(), editor.getHeight()));
	}

	public static Dimension calculateSize(final FontMetrics fm , final Object value) {
		Dimension rtn = new Dimension();
		// Non-equation values are measured as one line of their string.
		if (!(value instanceof UserEquation || value instanceof FractionEquationIterator)) {
			rtn.height = fm.getHeight();
			rtn.width = fm.stringWidth(value.toString());
		} else {
			FractionEquationIterator fit = null;
			if (value instanceof UserEquation) {
				fit = ((UserEquation)value).getTargetEquation().fractionIterator();
			} else {
				fit = (FractionEquationIterator)value;
			}
			// Rewound first because the same iterator may already have been walked by a paint.
			fit.reset();
			int ascent = fm.getMaxAscent();
			int descent = fm.getMaxDescent();
			int height = fm.getHeight();

			// Center the string vertically
			int textBaseline = height + BORDER_THICKNESS - descent/2 + ascent/2;

			// Compute denominator baseline
			int denominatorBaseline = height + BORDER_THICKNESS - FRACTION_BAR_HEIGHT + BORDER_THICKNESS + ascent;

			int x = 0;
			String numer = null;
			String item;
			while(fit.hasNext()) {
				item = fit.next();
				if (fit.isFractionPart()) {
					if (fit.isNumerator()) {
						numer = item;
					} else {
						int wnum = fm.stringWidth(numer);
						int wden = fm.stringWidth(item);
						int wf = Math.max(wnum, wden);
						// Each fraction adds its wider part plus the gap; plain pieces add the gap
						// only when the iterator marks them as units.
						x += wf + UNIT_FRAC_SEP_WIDTH;
					}
				} else {
					numer = null;
					if (item.length() > 0) {
						x += fm.stringWidth(item);
						if (fit.isUnit()) {
							x += UNIT_FRAC_SEP_WIDTH;
						}
					}
				}
			}
			rtn.width = x;
			// Example: height 15, ascent 12 and descent 3 give a denominator baseline of 15 + 1 -
			// 1 + 1 + 12 = 28 and a height of 31.
			rtn.height = denominatorBaseline + descent;
			// Rewound again so the next painter or measurer of this shared iterator starts from
			// the first piece.
			fit.reset();
		}

		return rtn;
	}
	
	public static void paintEquation(final Graphics g, final JComponent editor, final Object value, final Rectangle bounds) {
		// A null value draws nothing.
		if (value != null) {
			if (value instanceof UserEquation || value instanceof FractionEquationIterator) {
				FractionEquationIterator fit = null;
				if (value instanceof UserEquation) {
					fit = ((UserEquation) value).getTargetEquation().fractionIterator();
				} else {
					fit = (FractionEquationIterator)value;
				}
				fit.reset();
				FontMetrics fm = editor.getFontMetrics(editor.getFont());
				int ascent = fm.getMaxAscent();
				int descent = fm.getMaxDescent();
				int height = fm.getHeight();

				// Vertical center, where the fraction bar is drawn
				int center = bounds.y + bounds.height / 2;

				// Center the string vertically
				int textBaseline = center - descent/2 + ascent/2;

				// Compute numerator baseline
				int numeratorBaseline = center - FRACTION_BAR_HEIGHT;

				// Example: bounds y 0, height 40, ascent 12 and descent 3 put the bar at 20, the
				// numerator baseline at 19, the denominator baseline at 19 + 12 + 1 = 32 and plain
				// text at 20 - 1 + 6 = 25.
				int x = bounds.x;
				String numer = null;
				String item;
				while(fit.hasNext()) {
					item = fit.next();
					if (fit.isFractionPart()) {
						if (fit.isNumerator()) {
							numer = item;
						} else {
							int wnum = fm.stringWidth(numer);
							int wden = fm.stringWidth(item);
							int wf = Math.max(wnum, wden);
							// The bar covers exactly wf pixels, from x through x + wf - 1.
							g.drawLine(x, center, x + wf - 1, center);
							g.drawString(numer, x + (wf / 2 - wnum / 2), numeratorBaseline);
							g.drawString(item, x + (wf / 2 - wden / 2), numeratorBaseline + ascent + BORDER_THICKNESS);
							x += wf + UNIT_FRAC_SEP_WIDTH;
						}
					} else {
						numer = null;
						if (item.length() > 0) {
							g.drawString(item, x, textBaseline);
							x += fm.stringWidth(item);
							if (fit.isUnit()) {
								x += UNIT_FRAC_SEP_WIDTH;
							}
						}
					}
				}
			} else {
				// Other values are drawn as their string, centred vertically within the bounds.
				String txt = String.valueOf(value);	
				FontMetrics fm = editor.getFontMetrics(editor.getFont());
				int height = bounds.height;
				g.drawString(txt, bounds.x,
						bounds.y + height / 2 - fm.getMaxDescent() / 2 + fm.getMaxAscent() / 2);
			}
		}

	}
	
	/**
	 * Returns the preferred size for the given text in the given component.
	 * <p>
	 * @param  txt		the text to measure
	 * @param  c		the component whose font is used
	 * @param  showfrac	whether to reserve the height of a fraction
	 * @return		the preferred size
	 */
	public static Dimension getPreferredSize(String txt, JComponent c, boolean showfrac) {
		// Uses the component's current font; showfrac picks the two-line height whatever txt
		// holds.
		FontMetrics fm = c.getFontMetrics(c.getFont());
		final int wd = fm.stringWidth(txt);
		final int lineHeight = fm.getHeight();
		final int fractionHeight = 2 * fm.getHeight() + FRACTION_BAR_HEIGHT;
		final Dimension preferredSize = new Dimension();
		preferredSize.setSize(wd, showfrac ? fractionHeight : lineHeight);
		return preferredSize;
	}
}
