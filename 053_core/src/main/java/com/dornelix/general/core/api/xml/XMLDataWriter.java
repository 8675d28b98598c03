package com.dornelix.general.core.api.xml;

import java.util.Map;

/**
 * Writes one value as an element: reset gives the value, begin opens the element's write, then the
 * attributes and, when hasContent, the content are written, and end closes it.
 */
public abstract class XMLDataWriter implements Cloneable
{
	public abstract void reset( Object value );

	public abstract Object getValue();

	public boolean hasContent()
	{
		return getValue() != null;
	}

	/**
	 * The element's attributes, or null for none. Values are written with toString.
	 */
	public Map<String,Object> getAttributes()
	{
		return null;
	}

	public abstract void writeContent( XXMLWriter writer );

	public void begin( final XXMLWriter writer )
	{
		begin();
	}

	public void begin()
	{
	}

	public void end()
	{
	}

	/**
	 * When set, the element is written with its attributes even without content.
	 */
	public boolean mustWriteAttributes()
	{
		return false;
	}

	/**
	 * When set, a delegating writer puts the content in an entry of its own.
	 */
	public boolean shouldDelegate()
	{
		return false;
	}

	public XMLDataWriter clone()
	{
		try
		{
			return (XMLDataWriter) super.clone();
		}
		catch( final CloneNotSupportedException e )
		{
			throw new IllegalStateException( e );
		}
	}
}
