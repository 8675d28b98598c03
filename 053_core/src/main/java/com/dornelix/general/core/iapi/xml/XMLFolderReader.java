/*
 * Reads a document stored as one file per entry in a folder. readFile opens the root entry as
 * UTF-8 and parses it with a reader bound to the folder and the root id. When a delegated element
 * is met, readDelegatedContent makes a reader for the entry named by its id and feeds that file's
 * character data into the data reader. The folder and the id fixed at construction decide which
 * file a reader opens. File names come from XMLFolderWriter.entry, so the reader and the writer
 * agree on paths.
 */
package com.dornelix.general.core.iapi.xml;

import com.dornelix.general.core.api.xml.IDelegatingXMLReader;
import com.dornelix.general.core.api.xml.XMLDataReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads a document that XMLFolderWriter wrote into a folder.
 */
public class XMLFolderReader extends XMLReader implements IDelegatingXMLReader
{
	private final File folder;
	private final String id;

	protected XMLFolderReader( final File folder, final String id )
	{
		this.folder = folder;
		this.id = id;
	}

	/**
	 * Reads the folder's document through a copy of the root reader and gives its value.
	 */
	public static Object readFile( final File folder, final XMLDataReader dataReader ) throws IOException
	{
		// Try-with-resources closes the root entry's file after reading, also when read throws.
		try( Reader input = open( folder, XMLFolderWriter.cRootEntry ) )
		{
			return new XMLFolderReader( folder, XMLFolderWriter.cRootEntry ).read( dataReader, input );
		}
	}

	private static Reader open( final File folder, final String id ) throws IOException
	{
		return new InputStreamReader( new FileInputStream( XMLFolderWriter.entry( folder, id ) ), StandardCharsets.UTF_8 );
	}

	public XMLFolderReader createDelegateReader( final String id )
	{
		return new XMLFolderReader( folder, id );
	}

	/**
	 * Appends the text of the entry's element to the data reader.
	 */
	public void readDelegatedContent( final XMLDataReader dataReader, final String id )
	{
		createDelegateReader( id ).appendText( dataReader );
	}

	private void appendText( final XMLDataReader dataReader )
	{
		try( Reader input = open( folder, id ) )
		{
			// A new SAX parser is made for each entry read.
			final org.xml.sax.XMLReader xmlReader = SubxSecureSAXParserFactory.getParserFactory().newSAXParser().getXMLReader();
			xmlReader.setContentHandler( new DefaultHandler()
			{
				// Only character data is kept, so tags and attributes in the entry are dropped and
				// text from nested elements is joined in document order.
				public void characters( final char[] characters, final int start, final int length )
				{
					dataReader.append( characters, start, length );
				}
			} );
			xmlReader.parse( new InputSource( input ) );
		}
		catch( final Exception e )
		{
			// Any failure, such as a missing file, parser setup or malformed XML, is rethrown with
			// the entry id.
			throw new XMLException( "While reading entry " + id, e );
		}
	}

	/**
	 * Gives the entry's File whether or not it exists.
	 */
	public Object getSourceLocation( final String id )
	{
		return XMLFolderWriter.entry( folder, id );
	}
}
