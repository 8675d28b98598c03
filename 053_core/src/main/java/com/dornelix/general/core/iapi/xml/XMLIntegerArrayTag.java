package com.dornelix.general.core.iapi.xml;

import com.dornelix.general.core.api.xml.XMLTag;

/**
 * An int[] value, written as comma separated integers.
 */
public class XMLIntegerArrayTag extends XMLTag
{
	public XMLIntegerArrayTag( final String name )
	{
		super( name, new XMLIntegerArrayReader(), new XMLIntegerArrayWriter() );
	}
}
