/*
 * Formats a Rectangle as four comma separated integers and parses the same form back; blank text
 * reads as null.
 */
package com.dornelix.general.core.iapi.xml;

import com.dornelix.general.core.api.xml.XMLTag;

import java.awt.Rectangle;

/**
 * A Rectangle value, written as "x,y,width,height".
 */
public class XMLRectangleTag extends XMLTag
{
	public XMLRectangleTag( final String name )
	{
		super( name, new XMLStringReader()
		{
			protected Object parse( final String text )
			{
				final String trimmed = text.trim();
				if( trimmed.isEmpty() )
					return null;
				// "1, 2,30,40" gives Rectangle(1,2,30,40); fewer than four parts throws
				// ArrayIndexOutOfBoundsException, and a non-integer part throws
				// NumberFormatException.
				final String[] parts = trimmed.split( "," );
				return new Rectangle( Integer.parseInt( parts[0].trim() ), Integer.parseInt( parts[1].trim() ), Integer.parseInt( parts[2].trim() ),
						Integer.parseInt( parts[3].trim() ) );
			}
		}, new XMLValueWriter()
		{
			protected String format( final Object value )
			{
				final Rectangle rectangle = (Rectangle) value;
				return rectangle.x + "," + rectangle.y + "," + rectangle.width + "," + rectangle.height;
			}
		} );
	}
}
