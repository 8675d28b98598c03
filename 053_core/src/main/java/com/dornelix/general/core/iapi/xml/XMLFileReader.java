package com.dornelix.general.core.iapi.xml;

import com.dornelix.general.core.api.xml.IXMLable;
import com.dornelix.general.core.api.xml.XMLContext;
import com.dornelix.general.core.api.xml.XMLDataReader;
import com.dornelix.general.core.api.xml.XMLTag;

import java.io.Reader;
import java.util.Hashtable;
import java.util.Map;

/**
 * Reads XML files written by XMLFileWriter.
 */
public class XMLFileReader extends XMLReader
{
	/**
	 * The tag's value read from the input.
	 */
	public static Object readFile( final XMLTag tag, final Reader input )
	{
		return tag.unwrap( new XMLFileReader().read( tag.getDataReader(), input ) );
	}

	/**
	 * Reads with the values pushed on the context under their keys.
	 */
	public static Object readFile( final XMLDataReader dataReader, final Reader input, final Map<String,Object> contextValues )
	{
		final XMLFileReader reader = new XMLFileReader();
		reader.setXMLContext( new XMLInternalContext() );
		for( final Map.Entry<String,Object> entry : contextValues.entrySet() )
			reader.context.push( entry.getKey(), entry.getValue() );
		return reader.read( dataReader, input );
	}

	/**
	 * Reads the object of the class written as the root element.
	 */
	@SuppressWarnings( "unchecked" )
	public static <T> T readFile( final Class<T> type, final Reader input )
	{
		return (T) new XMLFileReader().read( new XMLObjectReader.ClassObjectReader( type, true ), input );
	}

	/**
	 * Reads the tag values of the root element into the object.
	 */
	public static Object readFile( final IXMLable object, final Reader input )
	{
		return new XMLFileReader().read( new XMLObjectReader( object ), input );
	}

	/**
	 * Reads the object of the class at the element path, e.g. "document/model"; null when the
	 * document has no such path. A version attribute found on the path is pushed as the tag
	 * version, its digits taken after any leading letters ("v5000" is 5000).
	 */
	public static Object readFile( final Class<?> type, final String path, final String versionAttribute, final Reader input )
	{
		final String[] names = path.split( "/" );
		final XMLFileReader reader = new XMLFileReader();
		final PathReader pathReader = new PathReader( names, 0, versionAttribute, new XMLObjectReader.ClassObjectReader( type, true ) );
		return reader.read( reader.new Handler( pathReader, true ), input );
	}

	/**
	 * Stands for the document, or an element on the path, and passes the next element of the path
	 * to the object's reader; other elements are skipped.
	 */
	private static class PathReader extends XMLDataReader
	{
		private final String[] names;
		private final int index;
		private final String versionAttribute;
		private final XMLDataReader objectReader;
		private Object value;

		PathReader( final String[] names, final int index, final String versionAttribute, final XMLDataReader objectReader )
		{
			this.names = names;
			this.index = index;
			this.versionAttribute = versionAttribute;
			this.objectReader = objectReader;
		}

		public XMLDataReader beginChildTag( final String name, final Hashtable<String,Object> attributes )
		{
			if( value != null || !names[index].equals( name ) )
				return null;
			pushVersion( attributes );
			if( index == names.length - 1 )
				return objectReader.clone();
			return new PathReader( names, index + 1, versionAttribute, objectReader );
		}

		public void endChildTag( final String name, final XMLDataReader reader )
		{
			value = reader.getValue();
		}

		public Object getValue()
		{
			return value;
		}

		private void pushVersion( final Hashtable<String,Object> attributes )
		{
			final Object version = versionAttribute == null ? null : attributes.get( versionAttribute );
			if( version == null )
				return;
			final String digits = version.toString().replaceFirst( "^\\D*", "" ).replaceFirst( "\\D.*$", "" );
			if( !digits.isEmpty() )
				XMLContext.getCurrentContext().push( XMLContext.getTagVersionKey(), Integer.valueOf( digits ) );
		}
	}
}
