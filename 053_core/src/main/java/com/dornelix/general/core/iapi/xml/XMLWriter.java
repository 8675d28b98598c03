package com.dornelix.general.core.iapi.xml;

import com.dornelix.general.core.api.xml.XMLDataWriter;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.api.xml.XXMLWriter;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Writes XML: elements one per line, indented, except inside elements that hold text, so that
 * text reads back exactly. write(rootObject, tag) writes an object through its tag, in its own
 * XML context, wrapped in the context tags.
 */
public class XMLWriter implements XXMLWriter, Closeable
{
	protected PrintWriter out;
	protected XMLInternalContext context;
	/** Elements written around the root object's element, outermost first. */
	protected String[] contextTags;
	/** The names of the tags being written, for error messages. */
	protected final List<String> tagStack = new ArrayList<String>();

	/** Per open element: whether it has child elements, whether it has text. */
	private final List<boolean[]> elements = new ArrayList<boolean[]>();
	private boolean written;

	public XMLWriter()
	{
	}

	public XMLWriter( final PrintWriter out )
	{
		this.out = out;
	}

	/**
	 * Writes the file in UTF-8.
	 */
	public XMLWriter( final File file ) throws IOException
	{
		this( new PrintWriter( new OutputStreamWriter( new FileOutputStream( file ), StandardCharsets.UTF_8 ) ) );
	}

	public void setXMLContext( final XMLInternalContext context )
	{
		this.context = context;
	}

	protected void setOutput( final PrintWriter writer )
	{
		out = writer;
	}

	/**
	 * Writes the object through the tag to the output.
	 */
	public static void writeOutput( final Object rootObject, final Writer output, final XMLTag tag )
	{
		new XMLWriter().write( rootObject, output, tag );
	}

	public void write( final Object rootObject, final Writer output, final XMLTag tag )
	{
		setOutput( output instanceof PrintWriter ? (PrintWriter) output : new PrintWriter( output ) );
		try
		{
			write( rootObject, tag );
		}
		catch( final IOException e )
		{
			throw new XMLException( "While writing " + tag.getName(), e );
		}
	}

	/**
	 * Writes the XML declaration, the context tags and the object's element, then flushes.
	 */
	public void write( final Object rootObject, final XMLTag tag ) throws IOException
	{
		final XMLInternalContext oldContext = XMLInternalContext.getCurrentContext();
		XMLInternalContext.setContext( context != null ? context : new XMLInternalContext() );
		try
		{
			out.print( "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" );
			written = true;
			if( contextTags != null )
				for( final String element : contextTags )
					startTag( element );
			writeTag( tag, rootObject, true );
			if( contextTags != null )
				for( int ct = contextTags.length - 1; ct >= 0; ct-- )
					endTag( contextTags[ct] );
			out.println();
			out.flush();
			if( out.checkError() )
				throw new IOException( "Error writing " + tag.getName() );
		}
		finally
		{
			XMLInternalContext.setContext( oldContext );
		}
	}

	public void writeTag( final XMLTag tag, final Object value )
	{
		writeTag( tag, value, tag.isWriteIfEmpty() );
	}

	/**
	 * The root element is written even when empty (an empty list, say): a document needs one.
	 */
	private void writeTag( final XMLTag tag, final Object value, final boolean writeIfEmpty )
	{
		final XMLDataWriter dataWriter = tag.createWriter();
		if( dataWriter == null )
			return;
		dataWriter.reset( value == null ? null : tag.wrap( value ) );
		tagStack.add( tag.getName() );
		writeTag( tag.getName(), dataWriter, writeIfEmpty );
		tagStack.remove( tagStack.size() - 1 );
	}

	/**
	 * Writes one element through the data writer: in full when it has content, else as an empty
	 * element when it must still be written.
	 */
	public void writeTag( final String tag, final XMLDataWriter dataWriter, final boolean writeIfEmpty )
	{
		dataWriter.begin( this );
		if( dataWriter.hasContent() )
		{
			startTag( tag, dataWriter.getAttributes(), false );
			dataWriter.writeContent( this );
			endTag( tag );
		}
		else if( writeIfEmpty || dataWriter.mustWriteAttributes() )
			startTag( tag, dataWriter.getAttributes(), true );
		dataWriter.end();
	}

	/**
	 * @param keysAndValues attribute names each followed by its value
	 */
	public void startTag( final String name, final String... keysAndValues )
	{
		startTag( name, pairs( keysAndValues ), false );
	}

	public void startTag( final String name, final boolean empty )
	{
		startTag( name, null, empty );
	}

	public void startTag( final String name, final String key, final String value, final boolean empty )
	{
		startTag( name, pairs( key, value ), empty );
	}

	public void startTag( final String name, final String key1, final String value1, final String key2, final String value2, final boolean empty )
	{
		startTag( name, pairs( key1, value1, key2, value2 ), empty );
	}

	public void startTag( final String name, final String key1, final String value1, final String key2, final String value2, final String key3,
			final String value3, final boolean empty )
	{
		startTag( name, pairs( key1, value1, key2, value2, key3, value3 ), empty );
	}

	public void startTag( final String name, final String[] keys, final String[] values )
	{
		final Map<String,Object> attributes = new LinkedHashMap<String,Object>();
		for( int ct = 0; ct < keys.length; ct++ )
			attributes.put( keys[ct], values[ct] );
		startTag( name, attributes, false );
	}

	public void startTag( final String name, final Map<String,?> attributes )
	{
		startTag( name, attributes, false );
	}

	/**
	 * Writes a start tag, or an empty element; null attribute values are left out.
	 */
	public void startTag( final String name, final Map<String,?> attributes, final boolean empty )
	{
		final boolean[] parent = elements.isEmpty() ? null : elements.get( elements.size() - 1 );
		if( parent == null || !parent[1] )
			newLine( elements.size() );
		if( parent != null )
			parent[0] = true;
		out.print( '<' );
		out.print( name );
		if( attributes != null )
		{
			for( final Map.Entry<String,?> attribute : attributes.entrySet() )
			{
				if( attribute.getValue() == null )
					continue;
				out.print( ' ' );
				out.print( attribute.getKey() );
				out.print( "=\"" );
				escape( attribute.getValue().toString(), null, true );
				out.print( '"' );
			}
		}
		if( empty )
			out.print( "/>" );
		else
		{
			out.print( '>' );
			elements.add( new boolean[2] );
		}
		written = true;
	}

	public void endTag( final String name )
	{
		final boolean[] element = elements.remove( elements.size() - 1 );
		if( element[0] && !element[1] )
			newLine( elements.size() );
		out.print( "</" );
		out.print( name );
		out.print( '>' );
	}

	/**
	 * Starts a new line at the current depth.
	 */
	public void indent()
	{
		newLine( elements.size() );
	}

	public void startComment()
	{
		out.print( "<!--" );
	}

	public void endComment()
	{
		out.print( "-->" );
	}

	public void writeNonBreakingSpace()
	{
		text();
		out.print( "&#160;" );
	}

	public void tagContent( final String content )
	{
		writeEscapedString( content );
	}

	public void writeEscapedString( final String string )
	{
		writeEscapedString( string, null );
	}

	public void writeEscapedString( final String string, final Replacer replacer )
	{
		if( string == null )
			return;
		text();
		escape( string, replacer, false );
	}

	public void write( final int value )
	{
		text();
		out.print( value );
	}

	/**
	 * Whole numbers are written without a fraction.
	 */
	public void write( final double value )
	{
		text();
		if( value == Math.rint( value ) && Math.abs( value ) < 1e15 )
			out.print( (long) value );
		else
			out.print( value );
	}

	/**
	 * Ends the output: flushes and closes it.
	 */
	public void close()
	{
		finishWithStream();
	}

	protected void finishWithStream()
	{
		out.flush();
		out.close();
	}

	private void text()
	{
		if( !elements.isEmpty() )
			elements.get( elements.size() - 1 )[1] = true;
	}

	private void newLine( final int depth )
	{
		if( written )
			out.println();
		for( int ct = 0; ct < depth; ct++ )
			out.print( '\t' );
	}

	private void escape( final String string, final Replacer replacer, final boolean attribute )
	{
		for( int ct = 0; ct < string.length(); ct++ )
		{
			final char character = string.charAt( ct );
			final String replacement = replacer == null ? null : replacer.replace( character );
			if( replacement != null )
				escape( replacement, null, attribute );
			else if( character == '&' )
				out.print( "&amp;" );
			else if( character == '<' )
				out.print( "&lt;" );
			else if( character == '>' )
				out.print( "&gt;" );
			else if( character == '"' && attribute )
				out.print( "&quot;" );
			else if( character == '\r' || ( attribute && ( character == '\n' || character == '\t' ) ) )
				out.print( "&#" + (int) character + ";" );
			else if( character >= ' ' || character == '\n' || character == '\t' )
				out.print( character );
			// other control characters cannot be written in XML 1.0 and are dropped
		}
	}

	private static Map<String,Object> pairs( final String... keysAndValues )
	{
		final Map<String,Object> attributes = new LinkedHashMap<String,Object>();
		for( int ct = 0; ct + 1 < keysAndValues.length; ct += 2 )
			attributes.put( keysAndValues[ct], keysAndValues[ct + 1] );
		return attributes;
	}
}
