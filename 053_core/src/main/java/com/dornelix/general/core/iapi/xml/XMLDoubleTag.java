package com.dornelix.general.core.iapi.xml;

import com.dornelix.general.core.api.xml.XMLTag;

/**
 * A Double value.
 */
public class XMLDoubleTag extends XMLTag
{
	public XMLDoubleTag( final String name )
	{
		this( name, false );
	}

	/**
	 * @param writeIfEmpty whether a null value is written, as an empty element (read back as null)
	 */
	public XMLDoubleTag( final String name, final boolean writeIfEmpty )
	{
		super( name, new XMLStringReader()
		{
			protected Object parse( final String text )
			{
				final String trimmed = text.trim();
				return trimmed.isEmpty() ? null : Double.valueOf( trimmed );
			}
		}, new XMLValueWriter() );
		this.writeIfEmpty = writeIfEmpty;
	}
}
