/*
 * Describes how a line is drawn and applies that to a Graphics2D. Pattern, thickness and colour
 * are exposed as XML tags and copied through clone by the derive methods. The stroke depends only
 * on pattern and thickness, and is built on demand and cached. So every path that changes either
 * of those must clear the cache, while a colour change can keep it.
 */
package com.dornelix.general.core.iapi.style;

import com.dornelix.general.core.api.style.XDrawLineStyle;
import com.dornelix.general.core.api.xml.IXMLable;
import com.dornelix.general.core.api.xml.InvalidTagException;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.xml.IHasDeprecatedTags;
import com.dornelix.general.core.iapi.xml.XMLColorTag;
import com.dornelix.general.core.iapi.xml.XMLEnumTag;
import com.dornelix.general.core.iapi.xml.XMLIntegerTag;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.Path2D;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * A line style of a pattern, a thickness and a colour, drawn with a BasicStroke whose dashes grow
 * with the thickness. A solid black line 1 thick unless set.
 */
public class DrawLineStyle implements XDrawLineStyle, IXMLable, IHasDeprecatedTags, Cloneable
{
	/** draws nothing, for lines of no pattern */
	private static final Stroke cNoStroke = inShape -> new Path2D.Double();

	/**
	 * The three tags are matched by identity in getXMLTagValue and setXMLTagValue, so these same
	 * static instances must be the ones handed in.
	 */
	private static final XMLTag cPatternTag = new XMLEnumTag( "pattern", LinePattern.class ); //$NON-NLS-1$

	private static final XMLTag cThicknessTag = new XMLIntegerTag( "thickness" ); //$NON-NLS-1$

	private static final XMLTag cColorTag = new XMLColorTag( "color" ); //$NON-NLS-1$

	protected LinePattern linePattern = LinePattern.cSolid;

	protected int thickness = 1;

	protected Color color = Color.BLACK;

	/** the stroke, made when first asked for */
	protected transient Stroke lineStroke;

	public DrawLineStyle()
	{
	}

	/**
	 * Nothing is checked here; the pattern must not be null, since getLineStroke reads its dash
	 * array.
	 */
	public DrawLineStyle( final LinePattern inPattern, final int inThickness, final Color inColor )
	{
		linePattern = inPattern;
		thickness = inThickness;
		color = inColor;
	}

	@Override
	public Color getColor()
	{
		return color;
	}

	@Override
	public LinePattern getLinePattern()
	{
		return linePattern;
	}

	@Override
	public int getLineThickness()
	{
		return thickness;
	}

	@Override
	public Stroke getLineStroke()
	{
		// Built once and reused until a derive method or setXMLTagValue clears it.
		if( lineStroke == null )
		{
			if( linePattern == LinePattern.cNoLine ) lineStroke = cNoStroke;
			else if( linePattern.dashi.length == 0 ) lineStroke = new BasicStroke( thickness );
			else
			{
				// Each dash length is the pattern's entry times the thickness, but never times
				// less than 1: entries 3 and 2 at thickness 4 give dashes 12 and 8, and at
				// thickness 0 stay 3 and 2.
				float[] dash = new float[linePattern.dashi.length];
				for( int i = 0; i < dash.length; i++ )
					dash[i] = linePattern.dashi[i] * Math.max( 1, thickness );
				// Butt caps add nothing at dash ends, so each dash keeps exactly its scaled
				// length; the dash phase starts at 0.
				lineStroke = new BasicStroke( thickness, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, dash, 0f );
			}
		}
		return lineStroke;
	}

	@Override
	public void setupGraphics( final Graphics2D inGraphics )
	{
		inGraphics.setColor( color );
		inGraphics.setStroke( getLineStroke() );
	}

	@Override
	public DrawLineStyle deriveLineStyle( final Color inColor )
	{
		DrawLineStyle ret = clone();
		// Colour plays no part in the stroke, so the cached stroke copied by clone stays valid.
		ret.color = inColor;
		return ret;
	}

	@Override
	public DrawLineStyle deriveLineStyle( final int inThickness )
	{
		DrawLineStyle ret = clone();
		ret.thickness = inThickness;
		// Thickness sets the stroke width and the dash lengths, so the clone must rebuild its
		// stroke.
		ret.lineStroke = null;
		return ret;
	}

	@Override
	public DrawLineStyle deriveLineStyle( final LinePattern inPattern )
	{
		DrawLineStyle ret = clone();
		ret.linePattern = inPattern;
		ret.lineStroke = null;
		return ret;
	}

	@Override
	public DrawLineStyle clone()
	{
		try
		{
			// A shallow copy; CloneNotSupportedException cannot arise because the class implements
			// Cloneable.
			return (DrawLineStyle) super.clone();
		}
		catch( CloneNotSupportedException e )
		{
			throw new IllegalStateException( e );
		}
	}

	@Override
	public List<XMLTag> getXMLTags()
	{
		return Arrays.asList( cPatternTag, cThicknessTag, cColorTag );
	}

	@Override
	public Object getXMLTagValue( final XMLTag inTag ) throws InvalidTagException
	{
		if( inTag == cPatternTag ) return linePattern;
		if( inTag == cThicknessTag ) return thickness;
		if( inTag == cColorTag ) return color;
		throw new InvalidTagException( this, inTag );
	}

	@Override
	public void setXMLTagValue( final XMLTag inTag, final Object inValue ) throws InvalidTagException
	{
		// Thickness accepts any Number and keeps only its integer part, so 2.7 becomes 2.
		if( inTag == cPatternTag ) linePattern = (LinePattern) inValue;
		else if( inTag == cThicknessTag ) thickness = ( (Number) inValue ).intValue();
		else if( inTag == cColorTag ) color = (Color) inValue;
		else throw new InvalidTagException( this, inTag );
		// Reached only after a known tag was set; an unknown tag throws first and leaves the
		// cached stroke in place.
		lineStroke = null;
	}

	/**
	 * This style has no old tags; subclasses add theirs.
	 */
	@Override
	public XMLTag findDeprecatedTag( final String inName )
	{
		return null;
	}

	@Override
	public String resolveNameForTag( final XMLTag inDeprecatedTag, final Object inValue )
	{
		return null;
	}

	@Override
	public boolean equals( final Object inOther )
	{
		// Requires the exact same class, so a subclass instance never equals a plain
		// DrawLineStyle; the cached stroke takes no part in equality or the hash.
		if( inOther == null || inOther.getClass() != getClass() ) return false;
		DrawLineStyle o = (DrawLineStyle) inOther;
		return o.linePattern == linePattern && o.thickness == thickness && Objects.equals( o.color, color );
	}

	@Override
	public int hashCode()
	{
		return Objects.hash( linePattern, thickness, color );
	}
}
