package com.dornelix.general.core.iapi.xml;

import com.dornelix.general.core.api.xml.XMLTag;

/**
 * A String value, written as text.
 */
public class XMLStringTag extends XMLTag
{
	public XMLStringTag( final String name )
	{
		this( name, false );
	}

	/**
	 * @param writeIfEmpty whether a null value is written, as an empty element (read back as "")
	 */
	public XMLStringTag( final String name, final boolean writeIfEmpty )
	{
		super( name, new XMLStringReader(), new XMLStringWriter() );
		this.writeIfEmpty = writeIfEmpty;
	}
}
