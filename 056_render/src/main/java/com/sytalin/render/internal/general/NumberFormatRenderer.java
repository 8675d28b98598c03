/*
 * Paints a number into a cell rectangle. renderNumber formats the value, falling back to the
 * default standard format, then hands the text to renderString for plain output or to
 * renderComplexString when the standard format marks spacer and repeater characters in it. Both
 * painters share the same steps: vertical placement with a baseline, a clip when the font is
 * taller than the cell, a row of '#' from getRenderOverFlowString when the text is too wide, and
 * restoring colour and clip afterwards. getPreferredWidth measures formatted text without painting
 * it.
 */
package com.sytalin.render.internal.general;

import com.sytalin.core.api.QFormat;
import com.sytalin.engine.api.QValue;
import com.dornelix.general.core.api.numberformat.INumberFormat;
import com.dornelix.general.core.api.numberformat.XStandardNumberFormat;
import com.dornelix.general.core.api.value.Alignment;
import com.dornelix.general.core.iapi.numberformat.LocaleManager;
import com.dornelix.general.core.iapi.numberformat.NumberFormatTypes;
import com.dornelix.general.core.iapi.util.FontUtilities;
import com.dornelix.general.ui.iapi.IntersectionClipGraphics;
import com.dornelix.general.ui.iapi.editors.SubxPlainTextCell;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.text.AttributedString;

public class NumberFormatRenderer {

	public static void renderNumber(Graphics g, Rectangle rect, INumberFormat numberFormat, double number, QFormat.Single format,
			boolean printing) {
		// A rectangle 2 pixels or less across is skipped, because trimming one pixel from each
		// side below would leave no room.
		if (rect.width <= 2 || rect.height <= 2)
			return;

		Graphics2D gc = (Graphics2D) g;
		FontMetrics fm = gc.getFontMetrics();
		if (printing)
			gc.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);

		if (numberFormat == null)
			numberFormat = XStandardNumberFormat.cFactory.getDefaultFormat(null); // always return something!

		Color textColor = numberFormat.getTextColor(number);
		// Insets one pixel left and right: a rect at x 10 with width 50 becomes x 11 with width
		// 48.
		Rectangle reducedRect = new Rectangle(rect.x + 1, rect.y, rect.width - 2, rect.height);
		String outputString;
		if (numberFormat instanceof XStandardNumberFormat)
			outputString = ((XStandardNumberFormat) numberFormat).format(number, (Graphics2D) g, fm, reducedRect);
		else
			outputString = numberFormat.format(number);
		// Text with special spacing carries marker characters that only renderComplexString
		// interprets.
		if (numberFormat instanceof XStandardNumberFormat && ((XStandardNumberFormat) numberFormat).hasSpecialLayoutSpacing(number))
			renderComplexString(g, reducedRect, outputString, textColor, format);
		else
			renderString(g, reducedRect, outputString, textColor, format);
	}

	/**
	 * Renders the number of a value (a number cell) as renderNumber does.
	 */
	public static void renderNumberValue(Graphics g, Rectangle rect, INumberFormat numberFormat, QValue value, QFormat.Single format,
			boolean printing) {
		renderNumber(g, rect, numberFormat, value.getNumberValue(), format, printing);
	}

	/**
	 * With a null format both alignments stay null, which the branches below treat as vertically
	 * centred and right-aligned.
	 */
	public static void renderString(Graphics g, Rectangle rect, String outputString, Color textColor, QFormat.Single format) {
		Alignment.HorizontalAlignment horizontalAlignment = null;
		Alignment.VerticalAlignment verticalAlignment = null;
		Shape previousClip = null;
		boolean createdGraphics = false;
		if (format != null) {
			horizontalAlignment = format.getHorizontalAlignment();
			verticalAlignment = format.getVerticalAlignment();
		}
		Graphics2D gc = (Graphics2D) g;
		FontMetrics fm = gc.getFontMetrics(FontUtilities.getFont(format));
		Color oldColor = gc.getColor();
		if (textColor != null)
			gc.setColor(textColor);

		int width = 0;
		int height = fm.getHeight();
		int y;
		if (verticalAlignment == Alignment.VerticalAlignment.Bottom)
			y = rect.y + rect.height - height;
		else if (verticalAlignment == Alignment.VerticalAlignment.Top)
			y = rect.y;
		else
			y = rect.y + (rect.height - height) / 2;
		if (y < rect.y)
			y = rect.y;
		// y is first the top of the text, clamped so text taller than the cell starts at its top
		// edge, then moved down by the ascent to the baseline. Centred in a cell at y 0, 20 high,
		// with font height 14 and ascent 11: top 3, baseline 14.
		y += fm.getAscent(); // to BASELINE

		width += fm.getStringBounds(outputString, g).getWidth();

		// Clips only when the font is taller than the cell. For an IntersectionClipGraphics the
		// clip is set on a copy that is disposed afterwards; otherwise the old clip is put back at
		// the end.
		if (height > rect.getHeight()) {
			previousClip = gc.getClip();
			Rectangle intersectedClip = rect.intersection(previousClip.getBounds());
			if (gc instanceof IntersectionClipGraphics) {
				gc = (Graphics2D) gc.create();
				createdGraphics = true;
			}
			gc.setClip(intersectedClip.x, intersectedClip.y, intersectedClip.width, intersectedClip.height);
		}

		// Text that does not fit is replaced by a row of '#' filling the width, starting one pixel
		// in.
		if (width > rect.getWidth()) {
			outputString = getRenderOverFlowString(fm, rect);
			int x = rect.x + 1;
			if (outputString.length() > 0)
				gc.drawString(outputString, x, y);
		} else if (horizontalAlignment == Alignment.HorizontalAlignment.Left) {
			int x = rect.x;
			drawString(gc, outputString, x, y, format);
		} else {
			int x;
			// In a cell at x 0 and width 100, text 40 wide starts at 30 when centred and at 60
			// when right-aligned.
			if (horizontalAlignment == Alignment.HorizontalAlignment.Center)
				x = rect.x + (rect.width / 2 - width / 2);
			else
				x = rect.x + (rect.width - width);
			drawString(gc, outputString, x, y, format);
		}

		if (textColor != null)
			g.setColor(oldColor);

		if (previousClip != null) {
			if (createdGraphics)
				gc.dispose();
			else
				gc.setClip(previousClip);
		}
	} // renderString

	private static int stringWidth(FontMetrics metrics, String string) {
		if (string == null || string.length() == 0)
			return 0;
		else
			return metrics.stringWidth(string);
	}

	public static void renderComplexString(Graphics g, Rectangle rect, String outputString, Color textColor, QFormat.Single format) {
		Alignment.HorizontalAlignment horizontalAlignment = null;
		Alignment.VerticalAlignment verticalAlignment = null;
		Shape previousClip = null;
		boolean createdGraphics = false;
		if (format != null) {
			horizontalAlignment = format.getHorizontalAlignment();
			verticalAlignment = format.getVerticalAlignment();
		}
		Graphics2D gc = (Graphics2D) g;
		FontMetrics fm = gc.getFontMetrics(FontUtilities.getFont(format));
		Color oldColor = gc.getColor();
		if (textColor != null)
			gc.setColor(textColor);
		char spacerChar = XStandardNumberFormat.cSpacerChar;
		char repeaterChar = XStandardNumberFormat.cRepeaterChar;
		int spacerCount = 0;
		int repeaterCount = 0;
		int spacerWidth = fm.charWidth(' ');
		// Each spacer or repeater marker is followed by one character whose width it stands for;
		// marker and that character are removed, leaving text segments between them. For "12", a
		// spacer and ")", the segments are "12" and "" with one gap the width of ')'.
		for (int i = 0; i < outputString.length(); ++i) {
			if (outputString.charAt(i) == spacerChar)
				++spacerCount;
			if (outputString.charAt(i) == repeaterChar)
				++repeaterCount;
		}

		// We can have multiple 'repeaters', but only need to preserve one, so
		// summarily remove the others
		while (repeaterCount > 1) {
			int ix = outputString.indexOf(repeaterChar);
			outputString = outputString.substring(0, ix) + outputString.substring(ix + 2);
			--repeaterCount;
		}
		String[] strings = new String[spacerCount + repeaterCount + 1];
		int[] spacers = new int[spacerCount + repeaterCount];
		int repeaterIndex = -1;

		int index = 0;
		int lastStart = 0;
		String repeaterString = "";
		for (int i = 0; i < outputString.length(); ++i) {
			if (outputString.charAt(i) == spacerChar || outputString.charAt(i) == repeaterChar) {
				spacers[index] = fm.charWidth(outputString.charAt(i + 1));
				strings[index] = outputString.substring(lastStart, i);
				if (outputString.charAt(i) == repeaterChar) {
					repeaterIndex = index;
					repeaterString = Character.toString(outputString.charAt(i + 1));
				}
				index++;
				lastStart = i + 2;
			}
		}
		strings[index] = outputString.substring(lastStart);

		int width = 0;
		int height = fm.getHeight();
		int y;
		if (verticalAlignment == Alignment.VerticalAlignment.Bottom)
			y = rect.y + rect.height - height;
		else if (verticalAlignment == Alignment.VerticalAlignment.Top)
			y = rect.y;
		else
			y = rect.y + (rect.height - height) / 2;
		if (y < rect.y)
			y = rect.y;
		y += fm.getAscent(); // to BASELINE

		// The repeater adds no width here, because it fills whatever space the other parts leave.
		for (int i = 0; i < strings.length; ++i) {
			width += fm.getStringBounds(strings[i], g).getWidth();
			if (i < spacers.length)
				width += (i == repeaterIndex) ? 0 : spacers[i];
		}

		if (height > rect.getHeight()) {
			previousClip = gc.getClip();
			Rectangle intersectedClip = rect.intersection(previousClip.getBounds());
			if (gc instanceof IntersectionClipGraphics) {
				gc = (Graphics2D) gc.create();
				createdGraphics = true;
			}
			gc.setClip(intersectedClip.x, intersectedClip.y, intersectedClip.width, intersectedClip.height);
		}

		if (width > rect.getWidth()) {
			outputString = getRenderOverFlowString(fm, rect);

			int x = rect.x + 1;
			if (outputString.length() > 0)
				gc.drawString(outputString, x, y);

		} else if (!(repeaterIndex >= 0) && horizontalAlignment != Alignment.HorizontalAlignment.Left) {
			int x;
			if (horizontalAlignment == Alignment.HorizontalAlignment.Center)
				x = rect.x + (rect.width / 2 - width / 2);
			else
				x = rect.x + (rect.width - width);
			for (int i = 0; i < strings.length; ++i) {
				drawString(gc, strings[i], x, y, format);
				if (strings[i].length() > 0)
					x += stringWidth(fm, strings[i]);
				if (i < spacers.length)
					x += spacers[i];
			}
		} else {
			int x = rect.x;
			for (int i = 0; i < strings.length; ++i) {
				int w;

				if (strings[i].length() > 0)
					w = fm.stringWidth(strings[i]);
				else
					w = 0;

				if (w > 0) {
					drawString(gc, strings[i], x, y, format);
					x += w;
				}
				if (i < spacers.length) {
					StringBuffer buf = new StringBuffer();
					if (i == repeaterIndex) {
						// The repeater character is drawn enough times to cover the leftover
						// width, while x moves by the leftover alone: cell width 100, content 60
						// and a character 7 wide give ceil(40 / 7) = 6 copies and an advance of
						// 40.
						int numchars = (int) Math.ceil((rect.getWidth() - width) / spacers[i]);
						for (int j = 0; j < numchars; ++j)
							buf.append(repeaterString);
						drawString(gc, buf.toString(), x, y, format);
						x += (int) (rect.getWidth() - width);
					} else {
						// A spacer is drawn as blanks covering its width: 8 pixels with a space 3
						// wide gives 3 spaces, while x advances exactly 8.
						int numchars = (int) Math.ceil(spacers[i] / (double) spacerWidth);
						for (int j = 0; j < numchars; ++j)
							buf.append(' ');
						drawString(gc, buf.toString(), x, y, format);
						x += spacers[i];
					}
				}
			}
		}

		if (textColor != null)
			g.setColor(oldColor);

		if (previousClip != null) {
			if (createdGraphics)
				gc.dispose();
			else
				gc.setClip(previousClip);
		}
	} // renderComplexString

	/**
	 * Empty text is skipped. An attributed format draws with the attributes of gc's current font;
	 * otherwise gc's font is set to the format's font, which then stays on gc.
	 */
	static void drawString(Graphics2D gc, String text, int x, int y, QFormat.Single format) {
		if (text == null || text.length() == 0)
			return;
		FontUtilities.setupAntialiasing(gc, gc.getFont());
		if (FontUtilities.isFontAttributed(format)) {
			AttributedString attribStr = new AttributedString(text, gc.getFont().getAttributes());
			gc.drawString(attribStr.getIterator(), x, y);
		} else {
			gc.setFont(FontUtilities.getFont(format));
			gc.drawString(text, x, y);
		}
	}

	/**
	 * Measures with both metrics SubxPlainTextCell returns and keeps the wider result. For the
	 * general type, a string with a decimal separator past its first character is capped at ten
	 * widths of '8', e.g. 70 pixels when '8' is 7 wide. A null graphics gives 0.
	 */
	public static int getPreferredWidth(Graphics2D g, Font font, INumberFormat.Single format, double number) {
		if (g == null)
			return 0;
		String string;
		if (format instanceof XStandardNumberFormat) {
			string = ((XStandardNumberFormat) format).format(number, true);
		} else
			string = format.format(number);
		FontMetrics m1 = SubxPlainTextCell.getFontMetrics(g, font, true);
		FontMetrics m2 = SubxPlainTextCell.getFontMetrics(g, font, false);
		int width = Math.max(stringWidth(m1, string), stringWidth(m2, string));
		if (format.getType() == NumberFormatTypes.cGeneral) {
			int maxGeneralWidth = Math.max(m1.charWidth('8'), m2.charWidth('8')) * 10;
			char d = LocaleManager.instance().getDecimalSeparatorChar();
			int index = string.lastIndexOf(Character.toString(d));
			if (index > 0)
				width = Math.min(width, maxGeneralWidth);
		}
		return width;
	} // getPreferredWidth

	/**
	 * The count of '#' is the whole number that fits: width 48 with '#' 7 wide gives 6. A cell
	 * narrower than one '#' gives an empty string, which both painters skip drawing.
	 */
	public static String getRenderOverFlowString(FontMetrics metrics, Rectangle2D rect) {
		int width = metrics.charWidth('#');
		int ct = (int) rect.getWidth() / width;
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < ct; ++i)
			buf.append('#');
		return buf.toString();
	}
}
