package com.dornelix.general.core.iapi.xml;

import com.dornelix.general.core.api.factory.IFactory;
import com.dornelix.general.core.api.factory.IFactoryRegistry;
import com.dornelix.general.core.api.xml.XMLDataReader;
import com.dornelix.general.core.api.xml.XMLDataWriter;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.api.xml.XXMLWriter;

import java.util.Hashtable;

/**
 * An XMLable object value. The object is made from a class (or the subclass a "class" attribute
 * names), a factory, or the factory of a registry named by the "factory-id" attribute. An opaque tag holds one child element named after
 * the object's type in the XMLableRegistry. Global objects are shared: written once, referenced
 * after.
 */
public class XMLObjectTag extends XMLTag
{
	protected XMLObjectTag( final String name, final XMLDataReader reader, final XMLDataWriter writer )
	{
		super( name, reader, writer );
	}

	public static XMLTag createObjectTag( final String name, final Class<?> type )
	{
		return createObjectTag( name, type, false );
	}

	public static XMLTag createObjectTag( final String name, final Class<?> type, final boolean global )
	{
		return new XMLObjectTag( name, new XMLObjectReader.ClassObjectReader( type, global ), new XMLObjectWriter.ClassObjectWriter( type, global ) );
	}

	public static XMLTag createObjectTag( final String name, final IFactory<?> factory )
	{
		return createObjectTag( name, factory, false );
	}

	public static XMLTag createObjectTag( final String name, final IFactory<?> factory, final boolean global )
	{
		return new XMLObjectTag( name, new XMLObjectReader.FactoryObjectReader( factory, global ), new XMLObjectWriter( global ) );
	}

	public static XMLTag createObjectTag( final String name, final IFactoryRegistry<?> registry )
	{
		return createObjectTag( name, registry, false );
	}

	public static XMLTag createObjectTag( final String name, final IFactoryRegistry<?> registry, final boolean global )
	{
		return new XMLObjectTag( name, new XMLObjectReader.RegistryObjectReader( registry, global ), new XMLObjectWriter.RegistryObjectWriter( registry, global ) );
	}

	public static XMLTag createGlobalObjectTag( final String name, final Class<?> type )
	{
		return createObjectTag( name, type, true );
	}

	public static XMLTag createGlobalObjectTag( final String name, final IFactory<?> factory )
	{
		return createObjectTag( name, factory, true );
	}

	public static XMLTag createGlobalObjectTag( final String name, final IFactoryRegistry<?> registry )
	{
		return createObjectTag( name, registry, true );
	}

	public static XMLTag createOpaqueObjectTag( final String name )
	{
		return new XMLObjectTag( name, new OpaqueReader( false ), new OpaqueWriter( false ) );
	}

	public static XMLTag createOpaqueGlobalObjectTag( final String name )
	{
		return new XMLObjectTag( name, new OpaqueReader( true ), new OpaqueWriter( true ) );
	}

	/**
	 * The tag reading an element named after a registered type; for a name not registered, the
	 * context's missing-class handler reads it, and without one it is skipped (null).
	 */
	static XMLDataReader createTypedReader( final String typeName, final boolean global )
	{
		final XMLTag tag = XMLableRegistry.instance().getTag( typeName, global );
		if( tag != null )
			return tag.createReader();
		final MissingXMLableClassHandler handler = XMLInternalContext.getCurrentContext().getMissingClassHandler();
		return handler == null ? null : handler.getDataReader( typeName );
	}

	/**
	 * Writes the object as an element named after its registered type.
	 */
	static void writeTyped( final XXMLWriter writer, final Object object, final boolean global )
	{
		final XMLTag tag = XMLableRegistry.instance().getTag( object, global );
		if( tag == null )
			throw new XMLException( "No XMLable registration for " + object.getClass().getName() );
		writer.writeTag( tag, object );
	}

	private static class OpaqueReader extends XMLDataReader
	{
		private final boolean global;
		private Object value;

		OpaqueReader( final boolean global )
		{
			this.global = global;
		}

		public void reset()
		{
			value = null;
		}

		public XMLDataReader beginChildTag( final String name, final Hashtable<String,Object> attributes )
		{
			return createTypedReader( name, global );
		}

		public void endChildTag( final String name, final XMLDataReader reader )
		{
			value = reader.getValue();
		}

		public Object getValue()
		{
			return value;
		}
	}

	private static class OpaqueWriter extends XMLDataWriter
	{
		private final boolean global;
		private Object value;

		OpaqueWriter( final boolean global )
		{
			this.global = global;
		}

		public void reset( final Object value )
		{
			this.value = value;
		}

		public Object getValue()
		{
			return value;
		}

		public void writeContent( final XXMLWriter writer )
		{
			writeTyped( writer, value, global );
		}
	}
}
