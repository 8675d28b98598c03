package com.dornelix.general.core.iapi.xml;

import com.dornelix.general.core.api.xml.XMLTag;

/**
 * A Boolean value. With a default, a value equal to it is not written, so the owner keeps its own
 * default when reading.
 */
public class XMLBooleanTag extends XMLTag
{
	public XMLBooleanTag( final String name )
	{
		super( name, new XMLBooleanReader(), new XMLBooleanWriter( null ) );
	}

	public XMLBooleanTag( final String name, final boolean defaultValue )
	{
		super( name, new XMLBooleanReader(), new XMLBooleanWriter( Boolean.valueOf( defaultValue ) ) );
	}
}
