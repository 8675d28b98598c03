/*
 * Converts a java.awt.Font to and from the text "family,style,size", where style and size are
 * integers.
 */
package com.dornelix.general.core.iapi.xml;

import com.dornelix.general.core.api.xml.XMLTag;

import java.awt.Font;

/**
 * A Font value, written as "family,style,size".
 */
public class XMLFontTag extends XMLTag
{
	public XMLFontTag( final String name )
	{
		super( name, new XMLStringReader()
		{
			protected Object parse( final String text )
			{
				final String trimmed = text.trim();
				// Commas are searched from the end so that a family holding commas survives:
				// "A,B,1,12" gives family "A,B", style 1, size 12.
				final int sizeComma = trimmed.lastIndexOf( ',' );
				final int styleComma = trimmed.lastIndexOf( ',', sizeComma - 1 );
				// With fewer than two commas the value is null; a non-numeric style or size throws
				// NumberFormatException.
				if( styleComma < 0 )
					return null;
				return new Font( trimmed.substring( 0, styleComma ), Integer.parseInt( trimmed.substring( styleComma + 1, sizeComma ).trim() ),
						Integer.parseInt( trimmed.substring( sizeComma + 1 ).trim() ) );
			}
		}, new XMLValueWriter()
		{
			protected String format( final Object value )
			{
				final Font font = (Font) value;
				return font.getFamily() + "," + font.getStyle() + "," + font.getSize();
			}
		} );
	}
}
