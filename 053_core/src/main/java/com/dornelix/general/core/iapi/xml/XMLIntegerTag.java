/*
 * Binds an element name to the Integer reader and the plain value writer.
 */
package com.dornelix.general.core.iapi.xml;

import com.dornelix.general.core.api.xml.XMLTag;

/**
 * An Integer value.
 */
public class XMLIntegerTag extends XMLTag
{
	public XMLIntegerTag( final String name )
	{
		super( name, new XMLIntegerReader(), new XMLIntegerWriter() );
	}
}
