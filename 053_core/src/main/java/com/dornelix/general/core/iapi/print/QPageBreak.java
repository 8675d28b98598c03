package com.dornelix.general.core.iapi.print;

import com.dornelix.general.core.api.SubxPublicCloneable;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Stroke;

/**
 * A page break at a location on a page
 */
public interface QPageBreak extends SubxPublicCloneable
{
	/** The orientation of a page break */
	enum Type
	{
		/**
		 * This enum is registered with XMLTagRegistry in Plugin under a fixed tag string.
		 */
		Horizontal, Vertical
	}

	/** Useful constants defining how page breaks should be drawn */
	public static final Color cPageBreakColor = new Color( 64, 64, 255 );
	public static final float cPageBreakThickness = 2f;
	/**
	 * Dash pattern in user-space units: 7 drawn, 3 gap, 3 drawn, 3 gap, then repeat.
	 */
	public static final float cMediumDash[] =
	{ 7, 3, 3, 3 };
	/**
	 * Soft breaks draw dashed and hard breaks solid, both 2 units thick.
	 */
	public static final Stroke cSoftStroke = new BasicStroke( cPageBreakThickness, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_BEVEL, 0.0f, cMediumDash, 0.0f );
	public static final Stroke cHardStroke = new BasicStroke( cPageBreakThickness );

	/**
	 * @return Where the page break is on the page
	 */
	double getLocation();

	/**
	 * @return The type of page break (horizontal or vertical)
	 */
	QPageBreak.Type getType();

	/**
	 * @return The {@link Stroke} to use to draw this with
	 */
	Stroke getStroke();

	/**
	 *  Allows the page breaks to be moved
	 * @param newLocation
	 */
	void setLocation(double newLocation);

	/**
	 * Moves the page break by the given offset.  This may entail changing its type as well, but that's up to the implementor. 
	 * @param inOffset
	 */
	void move(double inOffset);
	
	/**
	 * @return A shallow clone of this
	 */
	public QPageBreak clone();
}
