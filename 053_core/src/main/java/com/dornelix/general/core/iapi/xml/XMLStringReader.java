package com.dornelix.general.core.iapi.xml;

import com.dornelix.general.core.api.xml.XMLDataReader;

/**
 * Reads the text of an element; subclasses parse it into their value type.
 */
public class XMLStringReader extends XMLDataReader
{
	protected StringBuilder buffer = new StringBuilder();

	public void reset()
	{
		buffer.setLength( 0 );
	}

	public void append( final char[] characters, final int start, final int length )
	{
		buffer.append( characters, start, length );
	}

	public Object getValue()
	{
		return parse( buffer.toString() );
	}

	/**
	 * The value for the element's text; the text itself here.
	 */
	protected Object parse( final String text )
	{
		return text;
	}

	public XMLDataReader clone_2()
	{
		final XMLStringReader reader = (XMLStringReader) super.clone_2();
		reader.buffer = new StringBuilder();
		return reader;
	}
}
