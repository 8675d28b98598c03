package com.sytalin.chart.core.internal;

import com.sytalin.chart.core.api.series.QLineSeriesFormat;
import com.sytalin.chart.core.api.series.QSeriesLineStyle;
import com.dornelix.general.core.api.style.XLineStyle;
import com.dornelix.general.core.api.xml.XMLContext;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.style.DrawLineStyle;
import com.dornelix.general.core.iapi.util.PaintUtilities;
import com.dornelix.general.core.iapi.xml.XMLIntegerTag;

import java.awt.Color;

/**
 * Modifiable line stroke style
 */
public class Line extends DrawLineStyle implements QSeriesLineStyle {
	/**
	 * Create a new line stroke style
	 */
	public Line() {
		super();
	}

	/**
	 * Create a new line stroke style from a specified line style
	 */
	public Line(QLineSeriesFormat style, XLineStyle.LinePattern pattern, float strokeWidth) {
		// Width is rounded up to a whole pixel count, so 1.2 becomes 2. A null format gives a
		// black line.
		super(pattern, (int) Math.ceil(strokeWidth), (style == null) ? Color.BLACK : PaintUtilities.getBestMatchingColor(style.getSeriesPaint()));
	}

	/**
	 * Return a clone of this line stroke style
	 * @return Line A clone of this line stroke style
	 */
	public Line cloneLine() {
		// Relies on super.clone() returning an object of this runtime class, so the cast to Line
		// holds.
		return (Line) super.clone();
	}

	/**
	 * Return a clone of this stroke style
	 * @return DrawLineStyle A clone of this line stroke style
	 */
	public DrawLineStyle clone() {
		return cloneLine();
	}

	/** Tag used for the line pattern in version 1.0 files */
	public static final XMLTag cV1_0DeprecatedLinePatternTag = new XMLIntegerTag("line-pattern").deprecate();

	/**
	 * Attempt to find a deprecated tag
	 * @param tagName tag name
	 * @return XMLTag associated with the tag name
	 */
	public XMLTag findDeprecatedTag(String tagName) {
		XMLContext context = XMLContext.getCurrentContext();

		// The 1.0 integer line-pattern tag is only recognised while reading content with a tag
		// version below 2000. Later versions fall through to the inherited lookup.
		if (context.getTagVersion() < 2000) {
			if (cV1_0DeprecatedLinePatternTag.getName().equals(tagName))
				return cV1_0DeprecatedLinePatternTag;
		}

		return super.findDeprecatedTag(tagName);
	}

	/**
	 * Resolve the name for the tag
	 * @param value tag value
	 * @param tag XMLTag
	 * @return String tag name
	 */
	public String resolveNameForTag(XMLTag tag, Object value) {
		// The stored integer is used as an index into LinePattern.values(). Old files therefore
		// depend on the enum's declaration order, and an index outside it throws
		// ArrayIndexOutOfBoundsException.
		if (tag == cV1_0DeprecatedLinePatternTag) {
			if (value != null)
				setLinePattern(XLineStyle.LinePattern.values()[((Integer) value).intValue()]);

			return null;
		}

		return super.resolveNameForTag(tag, value);
	}

	/**
	 * Set the specified line pattern
	 * @param linePatternIndex LinePattern index
	 */
	public void setLinePattern(XLineStyle.LinePattern linePatternIndex) {
		linePattern = linePatternIndex;
		setStrokeForLineStyle();
	}

	/**
	 * Set the color 
	 * @param color Color
	 */
	protected void setColor(Color color) {
		this.color = color;
	}

	/**
	 * Set stroke width
	 * @param strokeWidth float width
	 */
	protected void setStrokeWidth(float strokeWidth) {
		// Rounded up like the constructor: 0.5 becomes 1 and 2.0 stays 2.
		thickness = (int) Math.ceil(strokeWidth);
		setStrokeForLineStyle();
	}

	/**
	 * Rebuild the stroke for the current line style
	 */
	protected void setStrokeForLineStyle() {
		// Dropping the cached stroke before calling getLineStroke() makes it build again from the
		// current pattern and thickness.
		lineStroke = null;
		getLineStroke();
	}

}
