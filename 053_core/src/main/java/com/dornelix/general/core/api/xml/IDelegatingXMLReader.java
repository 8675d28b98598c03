package com.dornelix.general.core.api.xml;

/**
 * A reader whose document is split into entries: an element carrying a "uuid" attribute has its
 * text in the entry of that id.
 */
public interface IDelegatingXMLReader
{
	public IDelegatingXMLReader createDelegateReader( String id );

	/**
	 * Appends the text of the entry to the data reader.
	 */
	public void readDelegatedContent( XMLDataReader dataReader, String id );

	/**
	 * Where the entry is kept, for writers that copy it unread.
	 */
	public Object getSourceLocation( String id );
}
