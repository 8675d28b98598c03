package com.dornelix.general.core.api.xml;

/**
 * A named element of an XMLable object. Its data reader and writer are prototypes: each element
 * read or written uses a clone of them, so one tag serves nested and concurrent uses.
 */
public class XMLTag
{
	private final String name;
	private boolean deprecated;
	protected XMLDataReader reader;
	protected XMLDataWriter writer;
	/**
	 * When set, a value with no content is still written, as an empty element.
	 */
	protected boolean writeIfEmpty;
	private boolean progress;

	public XMLTag( final String name )
	{
		this( name, null, null );
	}

	public XMLTag( final String name, final XMLDataReader reader, final XMLDataWriter writer )
	{
		this.name = name;
		this.reader = reader;
		this.writer = writer;
	}

	public String getName()
	{
		return name;
	}

	public XMLDataReader getDataReader()
	{
		return reader;
	}

	public XMLDataWriter getDataWriter()
	{
		return writer;
	}

	/**
	 * Marks the tag as read only: it is still read from old files but never written.
	 */
	public XMLTag deprecate()
	{
		deprecated = true;
		return this;
	}

	public boolean isDeprecated()
	{
		return deprecated;
	}

	/**
	 * Marks the tag as a long one whose items report progress as they are written and read.
	 */
	public XMLTag progress()
	{
		progress = true;
		return this;
	}

	public boolean isProgress()
	{
		return progress;
	}

	public boolean isWriteIfEmpty()
	{
		return writeIfEmpty;
	}

	/**
	 * Turns the owner's value into what the data writer writes.
	 */
	public Object wrap( final Object value )
	{
		return value;
	}

	/**
	 * Turns what the data reader read into the value given to the owner.
	 */
	public Object unwrap( final Object value )
	{
		return value;
	}

	/**
	 * A fresh reader for one element, or null when the tag has none.
	 */
	public XMLDataReader createReader()
	{
		final XMLDataReader prototype = getDataReader();
		return prototype == null ? null : prototype.clone();
	}

	/**
	 * A fresh writer for one element, or null when the tag has none.
	 */
	public XMLDataWriter createWriter()
	{
		final XMLDataWriter prototype = getDataWriter();
		return prototype == null ? null : prototype.clone();
	}

	public String toString()
	{
		return name;
	}
}
