/*
 * Maps a collection to a parent element with one child element per item. On write, ItemsWriter
 * walks an Object[], Iterable or SimpleCollection, skips null items and writes the rest through
 * writeItem. On read, ItemsReader makes the collection in begin, gets a reader for each child from
 * createItemReader, and adds each value after unwrapItem. Subclasses change item handling by
 * overriding those hooks and createCollection. The static helpers are shared with other tags in
 * the package, such as the map tag's use of newCollection.
 */
package com.dornelix.general.core.iapi.xml;

import com.dornelix.general.core.api.progress.TaskProgress;
import com.dornelix.general.core.api.xml.XMLDataReader;
import com.dornelix.general.core.api.xml.XMLDataWriter;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.api.xml.XXMLWriter;
import com.dornelix.general.core.iapi.collection.SimpleCollection;
import com.dornelix.general.core.internal.xml.XMLTagRegistry;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * A collection value: one child element per item, each written and read through the item tag.
 * Null items are left out. The value read is a new instance of the collection class. A progress
 * tag writes its item count, and reports a step per item written or read.
 */
public class XMLListTag extends XMLTag
{
	/**
	 * The default item element name, also used by the object array and collection tags.
	 */
	static final String cItemName = "item";
	private static final String cCountAttribute = "count";

	protected final XMLTag itemTag;
	private final Class<?> collectionClass;

	public XMLListTag( final String name, final XMLTag itemTag )
	{
		this( name, itemTag, ArrayList.class );
	}

	public XMLListTag( final String name, final XMLTag itemTag, final Class<?> collectionClass )
	{
		super( name );
		this.itemTag = itemTag;
		this.collectionClass = collectionClass;
		this.reader = new ItemsReader( this );
		this.writer = new ItemsWriter( this );
	}

	/**
	 * Items of the class, each in an "item" element.
	 */
	public XMLListTag( final String name, final Class<?> itemClass )
	{
		this( name, ArrayList.class, itemClass );
	}

	public XMLListTag( final String name, final Class<?> collectionClass, final Class<?> itemClass )
	{
		this( name, XMLTagRegistry.instance().createTag( cItemName, itemClass ), collectionClass );
	}

	/**
	 * The collection items are read into: a Collection or a SimpleCollection.
	 */
	public Object createCollection( final int size )
	{
		// size is ignored here.
		return newCollection( collectionClass );
	}

	/**
	 * The reader for an item element, or null to skip it.
	 */
	protected XMLDataReader createItemReader( final String elementName )
	{
		// elementName is not used here; overriding readers may choose by it.
		return itemTag.createReader();
	}

	protected Object unwrapItem( final Object item )
	{
		return itemTag.unwrap( item );
	}

	protected void writeItem( final XXMLWriter writer, final Object item )
	{
		writer.writeTag( itemTag, item );
	}

	@SuppressWarnings( { "unchecked", "rawtypes" } )
	static void addItem( final Object collection, final Object item )
	{
		// Anything that is not a Collection is cast to SimpleCollection, so any other type throws
		// ClassCastException.
		if( collection instanceof Collection )
			( (Collection) collection ).add( item );
		else
			( (SimpleCollection) collection ).add( item );
	}

	static Iterator<?> iterator( final Object items )
	{
		// Arrays are checked first because they are not Iterable.
		if( items instanceof Object[] )
			return Arrays.asList( (Object[]) items ).iterator();
		if( items instanceof Iterable )
			return ( (Iterable<?>) items ).iterator();
		return ( (SimpleCollection<?>) items ).iterator();
	}

	static int size( final Object items )
	{
		if( items instanceof Object[] )
			return ( (Object[]) items ).length;
		if( items instanceof Collection )
			return ( (Collection<?>) items ).size();
		if( items instanceof SimpleCollection )
			return ( (SimpleCollection<?>) items ).size();
		// An Iterable that is not a Collection is only tested for emptiness, so its size counts as
		// 1 or 0, and that is the count written.
		return iterator( items ).hasNext() ? 1 : 0;
	}

	/**
	 * A new instance of the class, through a no-argument constructor or else a static no-argument
	 * factory method returning the class.
	 */
	static Object newCollection( final Class<?> type )
	{
		try
		{
			return XMLObjectReader.newInstance( type );
		}
		catch( final XMLException e )
		{
			// getMethods lists public methods, including inherited ones, in no set order, so with
			// several matching factories the one used is not defined.
			for( final Method method : type.getMethods() )
			{
				if( Modifier.isStatic( method.getModifiers() ) && method.getParameterCount() == 0 && type.isAssignableFrom( method.getReturnType() ) )
				{
					try
					{
						return method.invoke( null );
					}
					catch( final ReflectiveOperationException e2 )
					{
						throw new XMLException( "Cannot create " + type.getName(), e2 );
					}
				}
			}
			// With no matching factory, the constructor failure is rethrown.
			throw e;
		}
	}

	private static class ItemsReader extends XMLDataReader
	{
		private final XMLListTag tag;
		private Object collection;
		/**
		 * Whether begin opened a progress task, so that end closes only that task.
		 */
		private boolean inTask;

		ItemsReader( final XMLListTag tag )
		{
			this.tag = tag;
		}

		public void reset()
		{
			collection = null;
			inTask = false;
		}

		public void begin( final Hashtable<String,Object> attributes )
		{
			// Without a count attribute no progress task starts, even for a progress tag; a
			// non-numeric count throws NumberFormatException.
			final Object count = attributes.get( cCountAttribute );
			collection = tag.createCollection( count == null ? 0 : Integer.parseInt( count.toString() ) );
			inTask = tag.isProgress() && count != null;
			if( inTask )
				TaskProgress.beginTask( Integer.parseInt( count.toString() ) );
		}

		public XMLDataReader beginChildTag( final String name, final Hashtable<String,Object> attributes )
		{
			return tag.createItemReader( name );
		}

		public void endChildTag( final String name, final XMLDataReader reader )
		{
			addItem( collection, tag.unwrapItem( reader.getValue() ) );
			if( inTask )
				TaskProgress.increment();
		}

		public void end()
		{
			if( inTask )
				TaskProgress.endTask();
			// Cleared so that a repeated end does not end the task twice.
			inTask = false;
		}

		public Object getValue()
		{
			return collection;
		}
	}

	private static class ItemsWriter extends XMLDataWriter
	{
		private final XMLListTag tag;
		private Object items;

		ItemsWriter( final XMLListTag tag )
		{
			this.tag = tag;
		}

		public void reset( final Object value )
		{
			items = value;
		}

		public Object getValue()
		{
			return items;
		}

		public boolean hasContent()
		{
			return items != null && size( items ) > 0;
		}

		public Map<String,Object> getAttributes()
		{
			// The count includes null items, matching the one progress step per iterated item in
			// writeContent, although null items write no element.
			return tag.isProgress() ? Collections.<String,Object> singletonMap( cCountAttribute, Integer.valueOf( size( items ) ) ) : null;
		}

		public void writeContent( final XXMLWriter writer )
		{
			if( tag.isProgress() )
				TaskProgress.beginTask( size( items ) );
			try
			{
				for( final Iterator<?> it = iterator( items ); it.hasNext(); )
				{
					final Object item = it.next();
					if( item != null )
						tag.writeItem( writer, item );
					if( tag.isProgress() )
						TaskProgress.increment();
				}
			}
			finally
			{
				// Runs in finally so the task is ended even when writing an item throws.
				if( tag.isProgress() )
					TaskProgress.endTask();
			}
		}
	}
}
