/*
 * Maps a Map to key and value child elements that alternate. MapReader makes the map in begin
 * through XMLListTag.newCollection. A key element stores a pending key, a value element completes
 * the entry, and end stores a last pending key. MapWriter writes each entry's key and then its
 * value through writeTag, in the map's iteration order.
 */
package com.dornelix.general.core.iapi.xml;

import com.dornelix.general.core.api.xml.XMLDataReader;
import com.dornelix.general.core.api.xml.XMLDataWriter;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.api.xml.XXMLWriter;
import com.dornelix.general.core.iapi.collection.SubxHashMap;
import com.dornelix.general.core.internal.xml.XMLTagRegistry;

import java.util.Hashtable;
import java.util.Map;

/**
 * A Map value: each entry is a key element followed by a value element, written through the key
 * and value tags. A null value is left out and reads back as null. Maps are read as SubxHashMap
 * unless another class is given (readers cast them to SubxMap).
 */
public class XMLMapTag extends XMLTag
{
	private final XMLTag keyTag;
	private final XMLTag valueTag;
	private final Class<?> mapClass;

	public XMLMapTag( final String name, final XMLTag keyTag, final XMLTag valueTag )
	{
		this( name, keyTag, valueTag, SubxHashMap.class );
	}

	/**
	 * @param valueTag null for values of any registered type
	 */
	public XMLMapTag( final String name, final XMLTag keyTag, final XMLTag valueTag, final Class<?> mapClass )
	{
		super( name );
		this.keyTag = keyTag;
		// A null value tag becomes a registry tag named "value" with no class.
		this.valueTag = valueTag != null ? valueTag : XMLTagRegistry.instance().createTag( "value", null );
		this.mapClass = mapClass;
		this.reader = new MapReader( this );
		this.writer = new MapWriter( this );
	}

	public XMLMapTag( final String name, final Class<?> keyClass, final Class<?> valueClass )
	{
		this( name, keyClass, valueClass, SubxHashMap.class );
	}

	public XMLMapTag( final String name, final Class<?> keyClass, final Class<?> valueClass, final Class<?> mapClass )
	{
		// These constructors name the child elements "key" and "value".
		this( name, XMLTagRegistry.instance().createTag( "key", keyClass ), XMLTagRegistry.instance().createTag( "value", valueClass ), mapClass );
	}

	private static class MapReader extends XMLDataReader
	{
		private final XMLMapTag tag;
		private Map<Object,Object> map;
		private Object key;
		/**
		 * True while a key has been read but not yet stored.
		 */
		private boolean hasKey;
		/**
		 * Set in beginChildTag and read in endChildTag for the same element.
		 */
		private boolean readingKey;

		MapReader( final XMLMapTag tag )
		{
			this.tag = tag;
		}

		public void reset()
		{
			map = null;
			hasKey = false;
			key = null;
		}

		@SuppressWarnings( "unchecked" )
		public void begin( final Hashtable<String,Object> attributes )
		{
			map = (Map<Object,Object>) XMLListTag.newCollection( tag.mapClass );
			hasKey = false;
		}

		public XMLDataReader beginChildTag( final String name, final Hashtable<String,Object> attributes )
		{
			// With equal names, key and value elements alternate.
			readingKey = name.equals( tag.keyTag.getName() ) && ( !hasKey || !name.equals( tag.valueTag.getName() ) );
			// For "key", "key", "value", the second key stores the first with a null value, and
			// the value pairs with the second key.
			if( readingKey && hasKey )
				putEntry( null );
			// Any element not taken as a key is read through the value tag, even one with an
			// unknown name.
			return readingKey ? tag.keyTag.createReader() : tag.valueTag.createReader();
		}

		public void endChildTag( final String name, final XMLDataReader reader )
		{
			if( readingKey )
			{
				key = tag.keyTag.unwrap( reader.getValue() );
				hasKey = true;
			}
			else if( hasKey )
				putEntry( tag.valueTag.unwrap( reader.getValue() ) );
		}

		private void putEntry( final Object value )
		{
			// A repeated key replaces the earlier entry's value.
			map.put( key, value );
			hasKey = false;
			key = null;
		}

		public void end()
		{
			// A trailing key with no value element is stored with null, which matches the writer
			// leaving out null values.
			if( hasKey )
				putEntry( null );
		}

		public Object getValue()
		{
			return map;
		}
	}

	private static class MapWriter extends XMLDataWriter
	{
		private final XMLMapTag tag;
		private Map<?,?> map;

		MapWriter( final XMLMapTag tag )
		{
			this.tag = tag;
		}

		public void reset( final Object value )
		{
			map = (Map<?,?>) value;
		}

		public Object getValue()
		{
			return map;
		}

		public boolean hasContent()
		{
			// A null or empty map has no content.
			return map != null && !map.isEmpty();
		}

		public void writeContent( final XXMLWriter writer )
		{
			for( final Map.Entry<?,?> entry : map.entrySet() )
			{
				writer.writeTag( tag.keyTag, entry.getKey() );
				writer.writeTag( tag.valueTag, entry.getValue() );
			}
		}
	}
}
