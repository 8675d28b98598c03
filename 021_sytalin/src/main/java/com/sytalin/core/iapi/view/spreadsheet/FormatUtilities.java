/*
 * Helpers that turn cell format properties into what drawing and editing code needs: a cell
 * value's text, a default cell width and height, background and foreground colors, fonts, and
 * border line styles. Colors get a default when the format has none, and the selection or
 * highlight tint is applied only when not printing. Line styles are read from and written back to
 * format objects as QSpreadsheetLineStyle values, and null means no line. Each overload taking a
 * Single format casts to the general interface and wraps MultipleValueException in a
 * RuntimeException, so its callers need no throws clause.
 */
package com.sytalin.core.iapi.view.spreadsheet;

import com.sytalin.core.api.QFormat;
import com.sytalin.core.api.grid.format.QHasCellFormatProperties;
import com.sytalin.core.api.grid.format.QHasLevelFormat;
import com.sytalin.core.api.grid.format.QLevelFormat;
import com.sytalin.core.api.grid.format.QSpreadsheetLineStyle;
import com.sytalin.core.internal.view.spreadsheet.SpreadsheetLineStyle;
import com.sytalin.engine.api.QValue;
import com.dornelix.general.core.api.adaptable.AdaptableUtilities;
import com.dornelix.general.core.api.numberformat.INumberFormat;
import com.dornelix.general.core.api.paint.SubxColor;
import com.dornelix.general.core.api.paint.SubxPaint;
import com.dornelix.general.core.api.property.IHasDoubleLine;
import com.dornelix.general.core.api.property.IHasFont;
import com.dornelix.general.core.api.property.IHasLine;
import com.dornelix.general.core.api.property.MultipleValueException;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.api.style.XLineStyle.LinePattern;
import com.dornelix.general.core.iapi.preferences.FontPreferences;
import com.dornelix.general.core.iapi.util.ColorUtilities;
import com.dornelix.general.core.iapi.util.FontUtilities;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

public class FormatUtilities {

	/**
	 * A number (or date) as the format shows it, or with forInput as its input format writes it
	 * for typing back in (as a cell being edited shows it); any other value as its plain text.
	 */
	public static String format(INumberFormat format, QValue value, boolean forInput) {
		// Any non-number value skips the number format and shows its plain string, whatever format
		// the cell has.
		if (!value.isNumber())
			return value.getStringRepresentation();
		return forInput ? format.getInputNumberFormat().format(value.getNumberValue()) : format.format(value.getNumberValue());
	}

	/**
	 * Width is the pixel width of "123456789" in the default preferences font. It is measured on a
	 * throwaway 200x200 image, so no on-screen component is needed, and the graphics context is
	 * disposed once the width is taken.
	 */
	public static int getDefaultWidth() {
		Graphics2D g = (new BufferedImage(200, 200, BufferedImage.TYPE_INT_ARGB))
				.createGraphics();
		Font font = FontPreferences.getDefaultFont();
		FontMetrics fm = g.getFontMetrics(font);
		int width = fm.stringWidth("123456789");
		g.dispose();
		return width;
	}
	
	/**
	 * Height is FontMetrics.getHeight for the default font (ascent plus descent plus leading),
	 * measured the same way as getDefaultWidth.
	 */
	public static int getDefaultHeight() {
		Graphics2D g = (new BufferedImage(200, 200, BufferedImage.TYPE_INT_ARGB))
				.createGraphics();
		Font font = FontPreferences.getDefaultFont();
		FontMetrics fm = g.getFontMetrics(font);
		int height = fm.getHeight();
		g.dispose();
		return height;
	}
	
	/**
	 * True when changing this property can change how large a cell's content is: any font property
	 * (target class IHasFont), or the number format, because it changes the displayed text.
	 */
	public static boolean pertainsToSize(XProperty<?,?> type) {
		if(type.getTargetClass() == IHasFont.class || type == QHasCellFormatProperties.numberFormat)
			return true;
		return false;
	}
	
	/**
	 * Don't use QBaseFormat#getBackgroundColor(), this method defaults reasonably
	 */
	public static SubxPaint getBackgroundColor(QFormat format, boolean selected, boolean highlit, boolean printing) throws MultipleValueException {
		// A format with no background counts as white. Selection takes precedence over highlight,
		// and both are ignored while printing, so printed output shows the format's own color.
		SubxPaint c = format.getBackgroundColor();
		if (c == null) {
			c = SubxColor.white;
		}
		if (!printing && selected)
			return ColorUtilities.selectedPaint(c);
		else if (!printing && highlit)
			return ColorUtilities.highlitPaint(c);
		else
			return c;
	}
	
	/**
	 * Delegates to the general overload.
	 */
	public static SubxPaint getBackgroundColor(QFormat.Single format, boolean selected, boolean highlit, boolean printing) {
		try {
			return getBackgroundColor((QFormat)format, selected, highlit, printing);
		} catch (MultipleValueException e) {
			throw new RuntimeException(e);
		}
	}


	/**
	 * Don't use QFormat#getForegroundColor()
	 */
	public static Color getForegroundColor(QFormat format, boolean selected, boolean highlit, boolean printing) throws MultipleValueException {
		// Follows the same rules as the background color: black when unset, selection before
		// highlight, and neither tint while printing.
		Color c = format.getForegroundColor();
		if (c == null) {
			c = Color.black;
		}
		if (!printing && selected)
			return ColorUtilities.selectedColor(c);
		else if (!printing && highlit)
			return ColorUtilities.highlitColor(c);
		else
			return c;
	}
	
	public static Color getForegroundColor(QFormat.Single format, boolean selected, boolean highlit, boolean printing) {
		try {
			return getForegroundColor((QFormat)format, selected, highlit, printing);
		} catch (MultipleValueException e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Both getFont overloads defer to FontUtilities; only this one declares
	 * MultipleValueException.
	 */
	public static Font getFont(IHasFont wrapper) throws MultipleValueException {
		return FontUtilities.getFont(wrapper);
	}
	
	public static Font getFont(IHasFont.Single wrapper) {
		return FontUtilities.getFont(wrapper);
	}
	
	/**
	 * Grows the font by exactly one point and keeps its family and style; for example, 10.5
	 * becomes 11.5.
	 */
	public static Font increaseFontSize(Font oldFont) {
		float size = oldFont.getSize2D() + 1f;
		return oldFont.deriveFont(size);
	}

	/**
	 * Shrinks the font by one point, for example 12 becomes 11, and keeps its family and style.
	 */
	public static Font decreaseFontSize(Font oldFont) {
		float size = oldFont.getSize2D() - 1f;
		return oldFont.deriveFont(size);
	}
	
	/**
	 * The style is built from scratch, so passing false for both flags gives a plain font even
	 * when oldFont was bold. deriveFont(int) keeps the family and size.
	 */
	public static Font getFont(Font oldFont, boolean bold, boolean italic) {
		int style = 0;
		if(bold)
			style |= Font.BOLD;
		if(italic)
			style |= Font.ITALIC;
		return oldFont.deriveFont(style);
	}
	
	/**
	 * Keeps the style and the integer size from getSize(), but builds a new Font from the face
	 * name, so a fractional point size or other derived attributes of oldFont are not carried
	 * over.
	 */
	public static Font getFont(Font oldFont, String face) {
		int style = oldFont.getStyle();
		int size = oldFont.getSize();
		return new Font(face, style, size);
	}
	
	/**
	 * Wraps the general overload.
	 */
	public static QSpreadsheetLineStyle getLineStyle(IHasLine.Single format) {
		try {
			return getLineStyle((IHasLine)format);
		} catch (MultipleValueException e) {
			throw new RuntimeException(e);
		}
	}
	
	public static QSpreadsheetLineStyle getLineStyle(IHasLine format) throws MultipleValueException {
		// Null stands for no border, whether the pattern is unset or cNoLine. Formats that are
		// IHasDoubleLine supply doubling and spacing; any other format yields a single line with
		// spacing 0.
		LinePattern linePattern = format.getLinePattern();
		if(linePattern != null && linePattern != LinePattern.cNoLine) {
			if(format instanceof IHasDoubleLine)
				return new SpreadsheetLineStyle(format.getLineColor(), format.getLineThickness(), linePattern, ((IHasDoubleLine)format).isDoubled(), ((IHasDoubleLine)format).getDoubleSpacing());
			else
				return new SpreadsheetLineStyle(format.getLineColor(), format.getLineThickness(), linePattern, false, 0);
		}
		return null;
	}
	
	/**
	 * Uses the same null rule for a level format's secondary line. All five properties come from
	 * QLevelFormat's secondary getters.
	 */
	public static QSpreadsheetLineStyle getSecondaryLineStyle(QLevelFormat format) {
		LinePattern linePattern = format.getSecondaryLinePattern();
		if(linePattern != null && linePattern != LinePattern.cNoLine)
			return new SpreadsheetLineStyle(format.getSecondaryLineColor(), format.getSecondaryLineThickness(), 
					linePattern, format.getSecondaryLineIsDoubled(), format.getSecondaryLineDoubleSpacing());
		return null;
	}
	
	/**
	 * Copies the color, pattern and thickness. Doubling and spacing are written only if the format
	 * adapts to IHasDoubleLine.Mutable through AdaptableUtilities; otherwise those two values are
	 * dropped.
	 */
	public static void setLineStyle(IHasLine.Mutable format, QSpreadsheetLineStyle lineStyle) {
		format.setLineColor(lineStyle.getColor());
		format.setLinePattern(lineStyle.getLinePattern());
		format.setLineThickness(lineStyle.getLineThickness());
		IHasDoubleLine.Mutable doubleFormat = AdaptableUtilities.getInterface(format, IHasDoubleLine.Mutable.class);
		if(doubleFormat != null) {
			doubleFormat.setDoubled(lineStyle.isDoubled());
			doubleFormat.setDoubleSpacing(lineStyle.getDoubleSpacing());
		}
	}
	
	/**
	 * Writes all five secondary properties, including doubling and spacing, with no adaptation
	 * check.
	 */
	public static void setSecondaryLineStyle(QHasLevelFormat.Mutable format, QSpreadsheetLineStyle lineStyle) {
		format.setSecondaryLineColor(lineStyle.getColor());
		format.setSecondaryLinePattern(lineStyle.getLinePattern());
		format.setSecondaryLineThickness(lineStyle.getLineThickness());
		format.setSecondaryLineIsDoubled(lineStyle.isDoubled());
		format.setSecondaryLineDoubleSpacing(lineStyle.getDoubleSpacing());
	}
	
	/**
	 * Gives the space a secondary line takes up. A doubled line counts two strokes plus the gap
	 * between them; for example, thickness 2, spacing 1 and doubled gives 2*2+1 = 5.
	 */
	public static int getTotalSecondaryLineThickness(QHasLevelFormat line) throws MultipleValueException {
		int thickness = line.getSecondaryLineThickness();
		if(line.getSecondaryLineIsDoubled()) {
			thickness *= 2;
			thickness += line.getSecondaryLineDoubleSpacing();
		}
		return thickness;
	}
	
	/**
	 * Wraps the general overload.
	 */
	public static int getTotalSecondaryLineThickness(QHasLevelFormat.Single line) {
		try {
			return getTotalSecondaryLineThickness((QHasLevelFormat)line);
		} catch (MultipleValueException e) {
			throw new RuntimeException(e);
		}
	}
	
}
