package com.dornelix.general.core.iapi.xml;

import com.dornelix.general.core.api.xml.XMLDataWriter;
import com.dornelix.general.core.api.xml.XXMLWriter;

/**
 * Writes a value as the text of its element. A value equal to the default is not written.
 */
public class XMLValueWriter extends XMLDataWriter
{
	protected Object value;
	protected Object defaultValue;

	public XMLValueWriter()
	{
	}

	public XMLValueWriter( final Object defaultValue )
	{
		this.defaultValue = defaultValue;
	}

	public void reset( final Object value )
	{
		this.value = value;
	}

	public Object getValue()
	{
		return value;
	}

	public boolean hasContent()
	{
		return value != null && !value.equals( defaultValue );
	}

	public void writeContent( final XXMLWriter writer )
	{
		writer.writeEscapedString( format( value ) );
	}

	/**
	 * The text for a value, which the matching reader parses back.
	 */
	protected String format( final Object value )
	{
		return value.toString();
	}
}
