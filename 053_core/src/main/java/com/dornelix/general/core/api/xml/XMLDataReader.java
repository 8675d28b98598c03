package com.dornelix.general.core.api.xml;

import java.util.Hashtable;

/**
 * Reads one element. For each element the reader is given begin, then the text (append) and child
 * elements (beginChildTag ... endChildTag) in document order, then end; getValue gives the result
 * and reset is called once the parent has taken it.
 */
public abstract class XMLDataReader implements Cloneable
{
	public void reset()
	{
	}

	/**
	 * @param attributes the element's attributes, never null
	 */
	public void begin( final Hashtable<String,Object> attributes )
	{
	}

	/**
	 * Returns the reader for a child element, or null to skip the child and everything in it.
	 */
	public XMLDataReader beginChildTag( final String name, final Hashtable<String,Object> attributes )
	{
		return null;
	}

	public void endChildTag( final String name, final XMLDataReader reader )
	{
	}

	public void append( final char[] characters, final int start, final int length )
	{
	}

	public void end()
	{
	}

	public abstract Object getValue();

	public XMLDataReader clone()
	{
		return clone_2();
	}

	/**
	 * The copy made by clone; subclasses that hold per-element state give the copy its own.
	 */
	public XMLDataReader clone_2()
	{
		try
		{
			return (XMLDataReader) super.clone();
		}
		catch( final CloneNotSupportedException e )
		{
			throw new IllegalStateException( e );
		}
	}
}
