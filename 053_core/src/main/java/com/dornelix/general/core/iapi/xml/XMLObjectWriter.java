/*
 * XMLWriter.writeTag drives each instance in a fixed order: reset gives the object, begin settles
 * the id and whether this is a repeat, hasContent and mustWriteAttributes choose between a full
 * element, an empty one or none, getAttributes supplies the id or ref, and writeContent writes the
 * tags. The two nested writers add attributes on top of the base ones, and the reader side must
 * know the same attribute names. Writer state is kept per object and cleared in begin.
 */
package com.dornelix.general.core.iapi.xml;

import com.dornelix.general.core.api.factory.IFactoryRegistry;
import com.dornelix.general.core.api.xml.IXMLWriteNotify;
import com.dornelix.general.core.api.xml.IXMLable;
import com.dornelix.general.core.api.xml.XMLDataWriter;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.api.xml.XXMLWriter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Writes an XMLable object as one child element per tag that is not deprecated. A global object
 * is written in full the first time, with an "id" attribute, and as a "ref" to that id after.
 */
public class XMLObjectWriter extends XMLDataWriter
{
	protected final boolean global;
	protected Object object;
	private Integer id;
	private boolean reference;

	public XMLObjectWriter( final boolean global )
	{
		this.global = global;
	}

	public void reset( final Object value )
	{
		object = value;
	}

	public Object getValue()
	{
		return object;
	}

	public void begin( final XXMLWriter writer )
	{
		// Cleared on every begin, so a non-global or null object gets no id or ref left over from
		// the object written before.
		id = null;
		reference = false;
		if( global && object != null )
		{
			final XMLInternalContext context = XMLInternalContext.getCurrentContext();
			// Read before the id is taken, and the same id serves both the first full write and
			// every later ref, so the two attributes carry one number.
			reference = context.isWritten( object );
			id = context.forceIdForGlobalObject( object, true );
		}
		begin();
	}

	public boolean hasContent()
	{
		// Null objects and repeats of a global object have no content, so writeContent never sees
		// null.
		return object != null && !reference;
	}

	public boolean mustWriteAttributes()
	{
		// Makes a repeat be written as an empty element even when the tag is not write-if-empty,
		// since the ref is the whole value.
		return reference;
	}

	public Map<String,Object> getAttributes()
	{
		if( id == null )
			return null;
		final Map<String,Object> attributes = new HashMap<String,Object>( 2 );
		// An object written first with id 3 gives id="3" there and ref="3" at each later place.
		attributes.put( reference ? XMLObjectReader.cRefAttribute : XMLObjectReader.cIdAttribute, id );
		return attributes;
	}

	public void writeContent( final XXMLWriter writer )
	{
		if( !( object instanceof IXMLable ) )
			throw new XMLException( "Not XMLable: " + object.getClass().getName() );
		final IXMLable xmlable = (IXMLable) object;
		// willWriteXML runs before the tags are read and didWriteXML after all are written; if a
		// writeTag throws, didWriteXML is not called.
		if( xmlable instanceof IXMLWriteNotify )
			( (IXMLWriteNotify) xmlable ).willWriteXML();
		final List<XMLTag> tags = xmlable.getXMLTags();
		if( tags != null )
			for( final XMLTag tag : tags )
			{
				if( !tag.isDeprecated() )
					writer.writeTag( tag, xmlable.getXMLTagValue( tag ) );
			}
		if( xmlable instanceof IXMLWriteNotify )
			( (IXMLWriteNotify) xmlable ).didWriteXML();
	}

	/**
	 * Names the object's class in a "class" attribute when it is not the declared one.
	 */
	static class ClassObjectWriter extends XMLObjectWriter
	{
		private final Class<?> declaredClass;

		ClassObjectWriter( final Class<?> declaredClass, final boolean global )
		{
			super( global );
			this.declaredClass = declaredClass;
		}

		public Map<String,Object> getAttributes()
		{
			Map<String,Object> attributes = super.getAttributes();
			// Compares exact classes, so an instance of a subclass of the declared class gets the
			// class attribute the reader needs to build it.
			if( object != null && object.getClass() != declaredClass )
			{
				if( attributes == null )
					attributes = new HashMap<String,Object>( 2 );
				attributes.put( XMLObjectReader.cClassAttribute, object.getClass().getName() );
			}
			return attributes;
		}
	}

	/**
	 * Adds the "factory-id" of the registry factory that made the object.
	 */
	static class RegistryObjectWriter extends XMLObjectWriter
	{
		private final IFactoryRegistry<?> registry;

		RegistryObjectWriter( final IFactoryRegistry<?> registry, final boolean global )
		{
			super( global );
			this.registry = registry;
		}

		public Map<String,Object> getAttributes()
		{
			Map<String,Object> attributes = super.getAttributes();
			// No factory-id is added for a null object or when the registry gives none.
			final String factoryId = object == null ? null : registry.getFactoryId( object );
			if( factoryId != null )
			{
				if( attributes == null )
					attributes = new HashMap<String,Object>( 2 );
				attributes.put( XMLObjectReader.cFactoryIdAttribute, factoryId );
			}
			return attributes;
		}
	}
}
