package com.dornelix.general.core.iapi.xml;

import com.dornelix.general.core.api.paint.SubxColor;
import com.dornelix.general.core.api.xml.XMLTag;

import java.awt.Color;

/**
 * A SubxPaint value of solid color, written like XMLColorTag. By default a null paint is written
 * too, as an empty element, and reads back as null.
 */
public class XMLPaintTag extends XMLTag
{
	public XMLPaintTag( final String name )
	{
		this( name, true );
	}

	public XMLPaintTag( final String name, final boolean writeIfEmpty )
	{
		super( name, new XMLStringReader()
		{
			protected Object parse( final String text )
			{
				final Color color = XMLColorTag.parseColor( text );
				return color == null ? null : SubxColor.wrap( color );
			}
		}, new XMLValueWriter()
		{
			public boolean hasContent()
			{
				return value instanceof Color;
			}

			protected String format( final Object value )
			{
				return XMLColorTag.formatColor( (Color) value );
			}
		} );
		this.writeIfEmpty = writeIfEmpty;
	}
}
