package com.dornelix.general.core.iapi.xml;

/**
 * Writes a Boolean, leaving out a value equal to the default (null: none).
 */
public class XMLBooleanWriter extends XMLValueWriter
{
	public XMLBooleanWriter( final Boolean defaultValue )
	{
		super( defaultValue );
	}
}
