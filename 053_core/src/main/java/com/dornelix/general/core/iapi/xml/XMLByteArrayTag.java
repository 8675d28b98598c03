/*
 * A tag that stores byte arrays as Base64 text.
 */
package com.dornelix.general.core.iapi.xml;

import com.dornelix.general.core.api.xml.XMLTag;

import java.util.Base64;

/**
 * A byte[] value, written in Base64.
 */
public class XMLByteArrayTag extends XMLTag
{
	public XMLByteArrayTag( final String name )
	{
		super( name, new XMLStringReader()
		{
			protected Object parse( final String text )
			{
				// The MIME decoder skips line breaks and other characters outside the Base64
				// alphabet, so wrapped text still reads. The basic encoder used for writing adds
				// no line breaks.
				return Base64.getMimeDecoder().decode( text.trim() );
			}
		}, new XMLValueWriter()
		{
			protected String format( final Object value )
			{
				return Base64.getEncoder().encodeToString( (byte[]) value );
			}
		} );
	}
}
