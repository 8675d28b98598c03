package com.dornelix.general.core.iapi.xml;

/**
 * Reads "true" or "false"; an empty element reads as null.
 */
public class XMLBooleanReader extends XMLStringReader
{
	protected Object parse( final String text )
	{
		final String trimmed = text.trim();
		return trimmed.isEmpty() ? null : Boolean.valueOf( trimmed );
	}
}
