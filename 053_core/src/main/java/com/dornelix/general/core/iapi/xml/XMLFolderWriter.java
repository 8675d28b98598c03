/*
 * Writes a document into a folder, with each writer owning one entry file that its constructor
 * opens as UTF-8 into out. writeTag hands ordinary data writers to the inherited path. For a
 * delegating one it writes only the attributes, with a uuid, into the current entry. A delegate
 * writer then puts the same element with its content into the file named by that uuid.
 */
package com.dornelix.general.core.iapi.xml;

import com.dornelix.general.core.api.xml.IDelegatingXMLWriter;
import com.dornelix.general.core.api.xml.XMLDataWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Writes a document into a folder: the root entry in "model-document.xml", and the content of
 * each delegating tag in "&lt;uuid&gt;.xml", its element in the parent entry keeping only the
 * attributes with the uuid.
 */
public class XMLFolderWriter extends XMLWriter implements IDelegatingXMLWriter
{
	/**
	 * Entry names carry no extension; entry adds ".xml".
	 */
	static final String cRootEntry = "model-document";

	private final File folder;

	public XMLFolderWriter( final File folder )
	{
		this( folder, cRootEntry );
	}

	protected XMLFolderWriter( final File folder, final String id )
	{
		this.folder = folder;
		folder.mkdirs();
		try
		{
			// FileOutputStream truncates an entry file that already exists.
			out = new PrintWriter( new OutputStreamWriter( new FileOutputStream( entry( folder, id ) ), StandardCharsets.UTF_8 ) );
		}
		catch( final IOException e )
		{
			throw new XMLException( "Cannot write to " + folder, e );
		}
	}

	/**
	 * For example, folder "doc" and id "0" give "doc/0.xml".
	 */
	static File entry( final File folder, final String id )
	{
		return new File( folder, id + ".xml" );
	}

	public XMLFolderWriter createDelegateWriter( final String id )
	{
		return new XMLFolderWriter( folder, id );
	}

	public void writeTag( final String tag, final XMLDataWriter dataWriter, final boolean writeIfEmpty )
	{
		if( !dataWriter.shouldDelegate() )
		{
			super.writeTag( tag, dataWriter, writeIfEmpty );
			return;
		}
		// begin is given this writer, not the delegate, before attributes and content are queried.
		dataWriter.begin( this );
		// The map is copied so that adding "uuid" leaves the data writer's map untouched, which
		// matters because a singleton map, as XMLListTag gives, would throw on put.
		final Map<String,Object> attributes = dataWriter.getAttributes() == null ? new HashMap<String,Object>() : new HashMap<String,Object>( dataWriter.getAttributes() );
		if( dataWriter.hasContent() )
		{
			// A uuid already in the attributes is kept. Otherwise the context's id for the value
			// is used, which also marks the value as written. The first such object gets 0, so its
			// entry is "0.xml".
			final String uuid = attributes.computeIfAbsent( "uuid", k -> XMLInternalContext.getCurrentContext().forceIdForGlobalObject( dataWriter.getValue() ) ).toString();
			startTag( tag, attributes, true );
			// The delegate is closed when the block ends, also on an exception.
			try( XMLFolderWriter delegate = createDelegateWriter( uuid ) )
			{
				delegate.startTag( tag, attributes, false );
				dataWriter.writeContent( delegate );
				delegate.endTag( tag );
			}
		}
		else if( writeIfEmpty || dataWriter.mustWriteAttributes() )
			startTag( tag, attributes, true );
		dataWriter.end();
	}
}
