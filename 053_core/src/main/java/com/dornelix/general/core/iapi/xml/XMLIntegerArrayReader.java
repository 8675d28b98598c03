package com.dornelix.general.core.iapi.xml;

import com.dornelix.general.core.api.xml.XMLDataReader;

/**
 * Reads comma separated integers into an int[]; values stays null when the element has no text.
 */
public class XMLIntegerArrayReader extends XMLStringReader
{
	protected int[] values;

	public void reset()
	{
		super.reset();
		values = null;
	}

	public void end()
	{
		final String text = buffer.toString().trim();
		if( text.isEmpty() )
		{
			values = null;
			return;
		}
		final String[] parts = text.split( "," );
		values = new int[parts.length];
		for( int ct = 0; ct < parts.length; ct++ )
			values[ct] = Integer.parseInt( parts[ct].trim() );
	}

	public Object getValue()
	{
		return values;
	}

	public XMLDataReader clone_2()
	{
		final XMLIntegerArrayReader reader = (XMLIntegerArrayReader) super.clone_2();
		reader.values = null;
		return reader;
	}
}
