package com.dornelix.general.core.iapi.xml;

/**
 * Reads an Integer; an empty element reads as null.
 */
public class XMLIntegerReader extends XMLStringReader
{
	protected Object parse( final String text )
	{
		final String trimmed = text.trim();
		return trimmed.isEmpty() ? null : Integer.valueOf( trimmed );
	}
}
