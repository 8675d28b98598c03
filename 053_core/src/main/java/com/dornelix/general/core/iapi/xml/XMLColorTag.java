/*
 * A tag for colors whose reader and writer share the static parseColor and formatColor helpers.
 * Writing always includes alpha.
 */
package com.dornelix.general.core.iapi.xml;

import com.dornelix.general.core.api.xml.XMLTag;

import java.awt.Color;

/**
 * A Color value, written as "red,green,blue,alpha".
 */
public class XMLColorTag extends XMLTag
{
	public XMLColorTag( final String name )
	{
		super( name, new XMLStringReader()
		{
			protected Object parse( final String text )
			{
				return parseColor( text );
			}
		}, new XMLValueWriter()
		{
			protected String format( final Object value )
			{
				return formatColor( (Color) value );
			}
		} );
	}

	static String formatColor( final Color color )
	{
		return color.getRed() + "," + color.getGreen() + "," + color.getBlue() + "," + color.getAlpha();
	}

	/**
	 * The color of "red,green,blue[,alpha]", or null for empty text.
	 */
	static Color parseColor( final String text )
	{
		final String trimmed = text.trim();
		if( trimmed.isEmpty() )
			return null;
		// Fewer than three parts throws ArrayIndexOutOfBoundsException, and parts after the fourth
		// are ignored.
		final String[] parts = trimmed.split( "," );
		// Alpha is optional when reading: "255,0,0" is opaque red and "255,0,0,128" is
		// half-transparent red. Text that is not a number throws NumberFormatException, and values
		// outside 0 to 255 make the Color constructor throw IllegalArgumentException.
		final int alpha = parts.length > 3 ? Integer.parseInt( parts[3].trim() ) : 255;
		return new Color( Integer.parseInt( parts[0].trim() ), Integer.parseInt( parts[1].trim() ), Integer.parseInt( parts[2].trim() ), alpha );
	}
}
