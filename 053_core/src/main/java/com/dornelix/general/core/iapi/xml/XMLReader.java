package com.dornelix.general.core.iapi.xml;

import com.dornelix.general.core.api.xml.IDelegatingXMLReader;
import com.dornelix.general.core.api.xml.IXMLCompletionListener;
import com.dornelix.general.core.api.xml.XMLDataReader;
import com.dornelix.general.core.api.xml.XMLTag;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads XML through data readers: the document's root element through the root reader, and each
 * child element through the reader its parent gives. A read runs in its own XML context (the one
 * set, or a new one) and then runs the context's completion listeners.
 */
public class XMLReader
{
	private static final String cDelegateAttribute = "uuid";

	protected XMLInternalContext context;

	public void setXMLContext( final XMLInternalContext context )
	{
		this.context = context;
	}

	/**
	 * Reads the input through the tag, giving the tag's value.
	 */
	public static Object readInput( final XMLTag tag, final Reader input )
	{
		return tag.unwrap( new XMLReader().read( tag.getDataReader(), input ) );
	}

	/**
	 * Reads the input through a copy of the root reader and gives its value; input that cannot be
	 * read, or is not XML, throws an IOException.
	 */
	public Object read( final XMLDataReader dataReader, final Reader input )
	{
		return read( new Handler( dataReader ), input );
	}

	protected Object read( final Handler handler, final Reader input )
	{
		final XMLInternalContext oldContext = XMLInternalContext.getCurrentContext();
		final XMLInternalContext readContext = context != null ? context : new XMLInternalContext();
		XMLInternalContext.setContext( readContext );
		try
		{
			final org.xml.sax.XMLReader xmlReader = SubxSecureSAXParserFactory.getParserFactory().newSAXParser().getXMLReader();
			xmlReader.setContentHandler( handler );
			xmlReader.parse( new InputSource( input ) );
			final Object rootObject = handler.rootObject();
			final List<IXMLCompletionListener> listeners = new ArrayList<IXMLCompletionListener>( readContext.getCompletionListeners() );
			readContext.getCompletionListeners().clear();
			for( final IXMLCompletionListener listener : listeners )
				listener.readDidComplete( rootObject );
			return rootObject;
		}
		catch( final ParserConfigurationException e )
		{
			throw new XMLException( "While reading XML: " + e.getMessage(), e );
		}
		catch( final SAXException | IOException e )
		{
			throw XMLReader.<RuntimeException>undeclared( e instanceof IOException ? (IOException) e : new IOException( e.getMessage(), e ) );
		}
		finally
		{
			XMLInternalContext.setContext( oldContext );
		}
	}

	/**
	 * Throws the exception as it is, though the read methods declare none: the callers that read
	 * files catch the IOException, the others pass it on.
	 */
	@SuppressWarnings( "unchecked" )
	private static <T extends Throwable> RuntimeException undeclared( final Throwable e ) throws T
	{
		throw (T) e;
	}

	/**
	 * Turns SAX events into data reader calls. Elements a reader has no reader for are skipped
	 * with everything in them.
	 */
	public class Handler extends DefaultHandler
	{
		private final XMLDataReader root;
		private final boolean document;
		private final List<XMLDataReader> readers = new ArrayList<XMLDataReader>();
		private int skipDepth;
		private boolean rootSeen;

		public Handler( final XMLDataReader dataReader )
		{
			this( dataReader, false );
		}

		/**
		 * @param document whether the reader stands for the document, so that it is given the root
		 *            element as its child, rather than for the root element
		 */
		protected Handler( final XMLDataReader dataReader, final boolean document )
		{
			this.root = dataReader.clone();
			this.document = document;
		}

		public Object rootObject()
		{
			return rootSeen ? root.getValue() : null;
		}

		public void startElement( final String uri, final String localName, final String qName, final Attributes attributes )
		{
			if( skipDepth > 0 )
			{
				skipDepth++;
				return;
			}
			final Hashtable<String,Object> table = new Hashtable<String,Object>();
			for( int ct = 0; ct < attributes.getLength(); ct++ )
				table.put( attributes.getQName( ct ), attributes.getValue( ct ) );
			final XMLDataReader reader;
			if( readers.isEmpty() )
			{
				if( rootSeen )
				{
					skipDepth = 1;
					return;
				}
				rootSeen = true;
				reader = document ? root.beginChildTag( qName, table ) : root;
			}
			else
				reader = readers.get( readers.size() - 1 ).beginChildTag( qName, table );
			if( reader == null )
			{
				skipDepth = 1;
				return;
			}
			readers.add( reader );
			reader.begin( table );
			final Object id = table.get( cDelegateAttribute );
			if( id != null && XMLReader.this instanceof IDelegatingXMLReader )
				( (IDelegatingXMLReader) XMLReader.this ).readDelegatedContent( reader, id.toString() );
		}

		public void endElement( final String uri, final String localName, final String qName )
		{
			if( skipDepth > 0 )
			{
				skipDepth--;
				return;
			}
			final XMLDataReader reader = readers.remove( readers.size() - 1 );
			reader.end();
			final XMLDataReader parent = !readers.isEmpty() ? readers.get( readers.size() - 1 ) : document ? root : null;
			if( parent != null )
			{
				parent.endChildTag( qName, reader );
				reader.reset();
			}
		}

		public void characters( final char[] characters, final int start, final int length )
		{
			if( skipDepth == 0 && !readers.isEmpty() )
				readers.get( readers.size() - 1 ).append( characters, start, length );
		}
	}
}
