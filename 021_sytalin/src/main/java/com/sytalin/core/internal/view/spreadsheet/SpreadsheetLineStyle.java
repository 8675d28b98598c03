/*
 * Describes a line by color, thickness, a dash pattern of alternating dash and gap lengths, and an
 * optional doubled twin set off by doubleSpacing. The constructors run every private setter, and
 * setDashPattern keeps dashPatternLength equal to the pattern's sum. paintLine uses that sum to
 * tile the pattern along a line, filling rectangles through paintLineSegment. The deriveLineStyle
 * methods change one aspect of a clone and leave the original untouched, while setXMLTagValue
 * changes this instance in place.
 */
package com.sytalin.core.internal.view.spreadsheet;

import com.sytalin.core.api.grid.format.QSpreadsheetLineStyle;
import com.dornelix.general.core.api.style.XLineStyle;
import com.dornelix.general.core.api.xml.InvalidTagException;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.xml.XMLBooleanTag;
import com.dornelix.general.core.iapi.xml.XMLColorTag;
import com.dornelix.general.core.iapi.xml.XMLEnumTag;
import com.dornelix.general.core.iapi.xml.XMLIntegerTag;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.Arrays;
import java.util.List;

/**
	Spec of the structure of a line.  Derivation methods return modified copies.
 */

public class SpreadsheetLineStyle
	implements	QSpreadsheetLineStyle, Cloneable  {
		
	public static final int cDefaultThickness = 1;
	public static final java.awt.Color cDefaultColor = java.awt.Color.black;
	
	protected int thickness;
	protected Color color;
	protected int[] dashPattern;
	protected boolean isDoubled;
	protected int doubleSpacing;
	/**
	 * Sum of all dashPattern entries, the length of one full repeat in pixels; only setDashPattern
	 * updates it, so every pattern change must go through that method.
	 */
	protected int dashPatternLength;
	
	// constructors----------------------------------------------------------------------------------------------------

	public SpreadsheetLineStyle() {
		this(cDefaultColor,cDefaultThickness,XLineStyle.cSolidInt,false,0);
	}
	
	public SpreadsheetLineStyle(Color color,int thickness, int[] dashPattern,boolean isDoubled, int doubleSpacing) {
		setColor(color);
		setThickness(thickness);
		setDashPattern(dashPattern);
		setIsDoubled(isDoubled);
		setDoubleSpacing(doubleSpacing);
	}
	
	public SpreadsheetLineStyle(Color color,int thickness, XLineStyle.LinePattern linePattern,boolean isDouble, int spacing) {
		// Passes the enum's own dashi array, so getLinePattern can map it back by reference.
		this(color,thickness,linePattern.dashi,isDouble,spacing);
	}
	
	/**
	 * Matches by array identity, not contents: only the exact XLineStyle arrays map to their enum
	 * values, and an equal copy or a custom pattern yields cNoLine.
	 */
	public static XLineStyle.LinePattern linePatternEnumFromDashPattern(int[] dashPattern) {
		// one of the cConstants if possible
		if (dashPattern == XLineStyle.cSolidInt)
			return XLineStyle.LinePattern.cSolid;
		if (dashPattern == XLineStyle.cDottedDashInt)
			return XLineStyle.LinePattern.cDotted;
		if (dashPattern == XLineStyle.cShortDashInt)
			return XLineStyle.LinePattern.cShortDash;
		if (dashPattern == XLineStyle.cMediumDashInt)
			return XLineStyle.LinePattern.cMediumDash;
		if (dashPattern == XLineStyle.cLongDashInt)
			return XLineStyle.LinePattern.cLongDash;
		if (dashPattern == XLineStyle.cLongMediumDashInt)
			return XLineStyle.LinePattern.cLongMediumDash;
		if (dashPattern == XLineStyle.cLongMediumMediumDashInt)
			return XLineStyle.LinePattern.cLongMediumMediumDash;

		// otherwise, none
		return XLineStyle.LinePattern.cNoLine;	
	}
	
	// accessors-------------------------------------------------------------------------------------------------------
	
	private void setColor(Color color) { this.color = color; }
	
	public int thickness() { return thickness; }
	private void setThickness(int thickness) {
		this.thickness = thickness;
	}
	
	public int[] dashPattern() { return dashPattern; }
	private void setDashPattern(int[] dashPattern) {
		// An odd length would leave a dash without its gap, and paintLine reads entries in pairs;
		// a null pattern fails here on its length.
		if (dashPattern.length % 2 != 0)
			throw new IllegalArgumentException("Dash pattern length must be even");
		this.dashPattern = dashPattern;
		this.dashPatternLength = 0;
		for (int dashIndex = 0; dashIndex < this.dashPattern.length; dashIndex++)
		{
			dashPatternLength += this.dashPattern[dashIndex];
		}
	}
	
	public boolean isDoubled() { return isDoubled; }
	private void setIsDoubled(boolean isDoubled) { this.isDoubled = isDoubled; }
	
	public int doubleSpacing() { return doubleSpacing; }
	private void setDoubleSpacing(int doubleSpacing) { this.doubleSpacing = doubleSpacing; }
	
	public int totalThickness() {
		// Example: thickness 2, doubled, spacing 3 gives 2*2+3 = 7, while an undoubled line gives
		// just 2; getMinimumThickness computes the same value.
		return (isDoubled) ? 2*thickness + doubleSpacing : thickness;
	}
	
	public boolean isSolid() {
		// Only an empty pattern counts as solid; a pattern whose gaps are zero is still not solid.
		if (dashPattern.length == 0)
			return true;
		return false;
	}
	
	// public methods--------------------------------------------------------------------------------------------------

	public int getMinimumLength() {
		// How long the line needs to be to draw one full repeat of the dash pattern.
		return (dashPatternLength <= 0 ? 1 : dashPatternLength);
	}
	public int getMinimumThickness() {
		int total = thickness;
		if (isDoubled)
		{
			total *= 2;
			total += doubleSpacing;
		}
		return total;
	}
	
	/** 
		Paints one solid segment, plus its parallel twin when the line is doubled.
	 */
	
	protected void paintLineSegment(Graphics2D graphics,int leftX,int topY,boolean horizontal,int segmentLength) {
		
		int segmentWidth = (horizontal ? segmentLength : thickness);
		int segmentHeight = (horizontal ? thickness : segmentLength);
		graphics.fillRect(leftX,topY,segmentWidth,segmentHeight);
		if (isDoubled) {
			// The twin is offset by one thickness plus the spacing across the line: thickness 2
			// and spacing 3 at y 10 fill rows 10-11 and 15-16, leaving a 3-pixel gap.
			int delta = thickness + doubleSpacing;
			if (horizontal)
				topY += delta;
			else
				leftX += delta;
			graphics.fillRect(leftX,topY,segmentWidth,segmentHeight);
		}
	}
	
	public void paintLine(Graphics2D graphics,int leftX, int topY, boolean horizontal, int lineLength, int phase) {
		graphics.setColor(getColor());
		// An empty dash pattern is a solid line.
		if (this.dashPattern.length == 0) {
			paintLineSegment(graphics, leftX, topY, horizontal, lineLength);
			return;
		}

		int startPosition = (horizontal ? leftX : topY);
		// Measuring from the absolute coordinate minus phase keeps dashes aligned across
		// separately painted lines that share a phase.
		int startPhase = startPosition - phase;
		// Adds whole repeats until the value is non-negative, because Java's % keeps a negative
		// sign; with pattern {4,2} and repeat length 6, a start of -5 becomes 1.
		while (startPhase < 0)
		{
			startPhase += this.dashPatternLength;
		}
		startPhase %= this.dashPatternLength;

		int dashIndex = 0;
		int startTrim = 0;

		int dashPairStart = 0;
		// Finds the dash-gap pair that holds startPhase and how far into that pair the line
		// begins; for {4,2} at startPhase 1, startTrim is 1.
		while (dashIndex < this.dashPattern.length)
		{
			int dashAndSpace = this.dashPattern[dashIndex] + this.dashPattern[dashIndex + 1];
			if (startPhase <= dashPairStart + dashAndSpace)
			{
				startTrim = startPhase - dashPairStart;
				break;
			}
			dashPairStart += dashAndSpace;
			dashIndex += 2;
		}
		int remainingLength = lineLength;

		for (;;)
		{
			// Only the first pair is trimmed. If the start falls in a gap, such as startPhase 5 of
			// {4,2}, the length is 4-5 = -1, nothing is drawn, and the increment -1+2 = 1 skips
			// the rest of the gap.
			int segmentLength = this.dashPattern[dashIndex] - startTrim;
			int segmentGap = this.dashPattern[dashIndex + 1];
			// Clips the last dash so that nothing is painted past lineLength.
			if (segmentLength > remainingLength)
			{
				segmentLength = remainingLength;
			}
			if (segmentLength > 0)
				paintLineSegment(graphics, leftX, topY, horizontal, segmentLength);

			int increment = segmentLength + segmentGap;
			remainingLength -= increment;
			// Stops once a dash and its gap reach the end, so the position only advances while
			// more line remains.
			if (remainingLength <= 0)
			{
				break;
			}
			if (horizontal)
				leftX += increment;
			else
				topY += increment;

			// Wraps to the first pair after the last, which repeats the pattern along the line.
			dashIndex += 2;
			if (dashIndex >= this.dashPattern.length)
				dashIndex = 0;
			startTrim = 0;
		}
	}
	
	public String HTMLEquivalent() {
		// Uses identity checks as in linePatternEnumFromDashPattern, so any other array, including
		// a custom one, reports dashed.
		if (dashPattern == XLineStyle.cSolidInt)
			return "solid";
		if (dashPattern == XLineStyle.cDottedDashInt)
			return "dotted";
		return "dashed";
	}
		
	public void paintLine(Graphics2D graphics,int leftX, int topY, boolean horizontal, int lineLength) {
		// Phase 0 aligns the pattern to coordinate 0 of the axis.
		paintLine(graphics,leftX,topY,horizontal,lineLength,0);//phase is always 0.
	}

	
	// overrides-------------------------------------------------------------------------------------------------------
	
	public int hashCode() {
		// Uses the same five values as equals, hashing dashPattern by contents to match
		// Arrays.equals.
		return color.hashCode() + Arrays.hashCode(dashPattern) + thickness + doubleSpacing + (isDoubled ? 1 : 0);
	}
	
	public boolean equals(Object o) {
		if (o instanceof SpreadsheetLineStyle) {
			SpreadsheetLineStyle dls = (SpreadsheetLineStyle) o;
			if (	dls.color.equals(color)
					&& Arrays.equals(dls.dashPattern,dashPattern)
					&& dls.thickness == thickness
					&& dls.isDoubled == isDoubled
					&& dls.doubleSpacing == doubleSpacing )
				return true;
		
			return false;
		}
		return false;
	}
	
	// QSpreadsheetLineStyle implementation-----------------------------------------------------------------------------
	
	public Color getColor() { return color; }	
	public XLineStyle.LinePattern getLinePattern() {
		return linePatternEnumFromDashPattern(dashPattern);
	}
	public int getLineThickness() { return thickness; }
	public int getDoubleSpacing() { return doubleSpacing; }
	public boolean getIsDoubled() { return isDoubled; }
	
	public void setupGraphics(Graphics2D gc) {
		// nothing to set up
	}
	
	// clone-------------------------------------------------------------------------------------------------------

	public SpreadsheetLineStyle clone() {
		try {
			// Object.clone is shallow, so the copy shares the dashPattern array; the derive
			// methods replace that reference instead of changing its entries, which leaves the
			// original intact.
			return (SpreadsheetLineStyle) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
	}
	
	public SpreadsheetLineStyle deriveLineStyle(Color color) {
		SpreadsheetLineStyle dls = clone();
		dls.setColor(color);
		return dls;
	}
	
	public SpreadsheetLineStyle deriveLineStyle(int thickness) {
		SpreadsheetLineStyle dls = clone();
		dls.setThickness(thickness);
		return dls;
	}
	
	public SpreadsheetLineStyle deriveLineStyle(XLineStyle.LinePattern newPattern) {
		SpreadsheetLineStyle dls = clone();
		dls.setDashPattern(newPattern.dashi);
		return dls;
	}
	public SpreadsheetLineStyle deriveLineStyle(int doubleSpacing, boolean isDoubled) {
		SpreadsheetLineStyle dls = clone();
		dls.setIsDoubled(isDoubled);
		dls.setDoubleSpacing(doubleSpacing);
		return dls;
	}
	

    /************* XML I/O **************/
    private static final XMLTag sColorTag		   = new XMLColorTag("line-color");
    private static final XMLTag sThicknessTag	   = new XMLIntegerTag("line-thickness");
    private static final XMLTag sPatternTag	   = new XMLEnumTag("dash-pattern",XLineStyle.LinePattern.class);
    private static final XMLTag sIsDoubledTag	   = new XMLBooleanTag("doubled");
    private static final XMLTag sDoubleSpacingTag	   = new XMLIntegerTag("double-spacing");
    

    public List<XMLTag> getXMLTags() {
        List<XMLTag> tags = CollectionUtilities.createArrayList();
        
        tags.add(sColorTag);
        tags.add(sThicknessTag);
        tags.add(sPatternTag);
        tags.add(sIsDoubledTag);
        tags.add(sDoubleSpacingTag);
        
        return tags;
    }

	/**
	 * Tags are matched by identity against the static instances, and any other tag throws
	 * InvalidTagException. The pattern is reported as its enum, so a custom array comes out as
	 * cNoLine.
	 */
	public Object getXMLTagValue(XMLTag tag) {
    
        if (tag == sColorTag) {
            return this.color;
        }
        else if (tag == sThicknessTag) {
            return this.thickness;
        }
        else if (tag == sPatternTag) {
            return this.getLinePattern();
        }
        else if (tag == sIsDoubledTag) {
            return this.isDoubled;
        }
        else if (tag == sDoubleSpacingTag) {
            return this.doubleSpacing;
        }
        else
            throw new InvalidTagException(this, tag);
	}

	/**
	 * Assigns fields directly on this instance; only the pattern goes through setDashPattern,
	 * which keeps dashPatternLength in step. A value of the wrong type fails its cast.
	 */
	public void setXMLTagValue(XMLTag tag, Object value) {
		if (tag == sColorTag) {
			this.color = (Color) value;
		}
		else if (tag == sThicknessTag) {
			this.thickness = (Integer) value;
		}
		else if (tag == sPatternTag) {
			this.setDashPattern(((XLineStyle.LinePattern) value).dashi);
		}
		else if (tag == sIsDoubledTag){
			this.isDoubled = (Boolean) value;
		}
		else if (tag == sDoubleSpacingTag) {
			this.doubleSpacing = (Integer) value;
		}
		else
			throw new InvalidTagException(this, tag);
	}
	
}
