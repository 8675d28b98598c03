package com.dornelix.general.core.iapi.xml;

import com.dornelix.general.core.api.factory.IFactory;
import com.dornelix.general.core.api.factory.IFactoryRegistry;
import com.dornelix.general.core.api.xml.IXMLReadNotify;
import com.dornelix.general.core.api.xml.IXMLable;
import com.dornelix.general.core.api.xml.XMLDataReader;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.privilege.Priv;

import java.lang.reflect.Constructor;
import java.security.AccessController;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * Reads an XMLable object: each child element is matched by name to one of the object's tags (or a
 * deprecated tag it still reads) and its value set through setXMLTagValue; unknown elements are
 * skipped. An element with a "ref" attribute stands for the global object read under that id; one
 * with an "id" attribute is recorded under it.
 */
public class XMLObjectReader extends XMLDataReader
{
	static final String cIdAttribute = "id";
	static final String cRefAttribute = "ref";
	static final String cFactoryIdAttribute = "factory-id";
	static final String cClassAttribute = "class";

	private final Object owner;
	protected Object object;
	private boolean reference;
	private Map<String,XMLTag> tags;
	private XMLTag childTag;
	private boolean childDeprecated;

	/**
	 * Reads into the given object.
	 */
	public XMLObjectReader( final IXMLable owner )
	{
		this( owner, false );
	}

	/**
	 * @param global whether the object is shared; references and ids are read from the attributes
	 *            either way
	 */
	protected XMLObjectReader( final Object owner, final boolean global )
	{
		this.owner = owner;
		this.object = owner;
	}

	public void reset()
	{
		object = owner;
		reference = false;
		tags = null;
		childTag = null;
	}

	public void begin( final Hashtable<String,Object> attributes )
	{
		final Object ref = attributes == null ? null : attributes.get( cRefAttribute );
		if( ref != null )
		{
			object = XMLInternalContext.getCurrentContext().getGlobalObject( ref.toString() );
			reference = true;
			return;
		}
		if( object == null )
			object = createObject( attributes );
		final Object id = attributes == null ? null : attributes.get( cIdAttribute );
		if( id != null && object != null )
			XMLInternalContext.getCurrentContext().putGlobalObject( id.toString(), object );
		if( object instanceof IXMLReadNotify )
			( (IXMLReadNotify) object ).willReadXML();
	}

	/**
	 * The object to read into when none was given; null skips the element.
	 */
	protected Object createObject( final Hashtable<String,Object> attributes )
	{
		return null;
	}

	public XMLDataReader beginChildTag( final String name, final Hashtable<String,Object> attributes )
	{
		childTag = null;
		if( reference || !( object instanceof IXMLable ) )
			return null;
		if( tags == null )
		{
			tags = new HashMap<String,XMLTag>();
			for( final XMLTag tag : ( (IXMLable) object ).getXMLTags() )
				tags.put( tag.getName(), tag );
		}
		XMLTag tag = tags.get( name );
		childDeprecated = false;
		if( tag == null && object instanceof IHasDeprecatedTags )
		{
			tag = ( (IHasDeprecatedTags) object ).findDeprecatedTag( name );
			childDeprecated = tag != null;
		}
		if( tag == null )
			return null;
		childTag = tag;
		return tag.createReader();
	}

	public void endChildTag( final String name, final XMLDataReader reader )
	{
		final XMLTag tag = childTag;
		childTag = null;
		if( tag == null || reader == null )
			return;
		final Object value = tag.unwrap( reader.getValue() );
		final IXMLable xmlable = (IXMLable) object;
		if( !childDeprecated )
		{
			xmlable.setXMLTagValue( tag, value );
			return;
		}
		final String newName = ( (IHasDeprecatedTags) object ).resolveNameForTag( tag, value );
		final XMLTag current = newName == null ? null : tags.get( newName );
		if( current != null )
			xmlable.setXMLTagValue( current, value );
	}

	public void end()
	{
		if( !reference && object instanceof IXMLReadNotify )
			( (IXMLReadNotify) object ).didReadXML();
	}

	public Object getValue()
	{
		return object;
	}

	/**
	 * Creates the object from a class with a no-argument constructor, which may be private: the
	 * class named by a "class" attribute if it is a subclass of the given one, else the given one.
	 */
	public static class ClassObjectReader extends XMLObjectReader
	{
		protected Class<?> createObjectClass;

		public ClassObjectReader( final Class<?> createObjectClass, final boolean global )
		{
			super( null, global );
			this.createObjectClass = createObjectClass;
		}

		protected Object createObject( final Hashtable<String,Object> attributes )
		{
			if( createObjectClass == null )
				return null;
			final Object name = attributes.get( cClassAttribute );
			if( name == null )
				return newInstance( createObjectClass );
			final ClassLoader loader = createObjectClass.getClassLoader() != null ? createObjectClass.getClassLoader() : XMLObjectReader.class.getClassLoader();
			try
			{
				final Class<?> type = Class.forName( name.toString(), false, loader );
				if( !createObjectClass.isAssignableFrom( type ) )
					throw new XMLException( name + " is not a " + createObjectClass.getName() );
				return newInstance( type );
			}
			catch( final ClassNotFoundException e )
			{
				throw new XMLException( "Unknown class " + name, e );
			}
		}
	}

	/**
	 * Creates the object through a factory.
	 */
	static class FactoryObjectReader extends XMLObjectReader
	{
		private final IFactory<?> factory;

		FactoryObjectReader( final IFactory<?> factory, final boolean global )
		{
			super( null, global );
			this.factory = factory;
		}

		protected Object createObject( final Hashtable<String,Object> attributes )
		{
			return factory.create();
		}
	}

	/**
	 * Creates the object through the registry's factory named by the "factory-id" attribute.
	 */
	static class RegistryObjectReader extends XMLObjectReader
	{
		private final IFactoryRegistry<?> registry;

		RegistryObjectReader( final IFactoryRegistry<?> registry, final boolean global )
		{
			super( null, global );
			this.registry = registry;
		}

		protected Object createObject( final Hashtable<String,Object> attributes )
		{
			final Object id = attributes.get( cFactoryIdAttribute );
			final IFactory<?> factory = id == null ? null : registry.getFactory( id.toString() );
			return factory == null ? null : factory.create();
		}
	}

	static Object newInstance( final Class<?> type )
	{
		try
		{
			final Constructor<?> constructor = type.getDeclaredConstructor();
			AccessController.doPrivileged( Priv.setAccessible( constructor ) );
			return constructor.newInstance();
		}
		catch( final ReflectiveOperationException e )
		{
			throw new XMLException( "Cannot create " + type.getName(), e );
		}
	}
}
