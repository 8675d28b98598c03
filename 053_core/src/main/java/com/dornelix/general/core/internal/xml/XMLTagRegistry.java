/*
 * Maps value classes to XML tags so that a value whose class is not fixed in advance can be
 * written with a type attribute and read back as the same class. The singleton keeps an ordered
 * list of entries, each a class, a type name and a tag. Writing goes through AnyWriter, which
 * finds the entry for the value's class and delegates to its tag. Reading goes through AnyReader,
 * which finds the tag by the type name in the attribute. The map and list entries hold Any tags
 * themselves, so their keys, values and items recurse through the same registry.
 */
package com.dornelix.general.core.internal.xml;

import com.dornelix.general.core.api.Direction;
import com.dornelix.general.core.api.Position;
import com.dornelix.general.core.api.geom.Angle;
import com.dornelix.general.core.api.paint.SubxPaint;
import com.dornelix.general.core.api.property.IHasBackgroundImage;
import com.dornelix.general.core.api.style.XLineStyle;
import com.dornelix.general.core.api.value.FillPattern;
import com.dornelix.general.core.api.value.Alignment;
import com.dornelix.general.core.api.xml.IXMLable;
import com.dornelix.general.core.api.xml.XMLDataReader;
import com.dornelix.general.core.api.xml.XMLDataWriter;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.api.xml.XMLTagFactory;
import com.dornelix.general.core.api.xml.XXMLWriter;
import com.dornelix.general.core.iapi.xml.XMLBooleanTag;
import com.dornelix.general.core.iapi.xml.XMLByteArrayTag;
import com.dornelix.general.core.iapi.xml.XMLColorTag;
import com.dornelix.general.core.iapi.xml.XMLRectangleTag;
import com.dornelix.general.core.iapi.xml.XMLDoubleTag;
import com.dornelix.general.core.iapi.xml.XMLEnumTag;
import com.dornelix.general.core.iapi.xml.XMLException;
import com.dornelix.general.core.iapi.xml.XMLIntegerTag;
import com.dornelix.general.core.iapi.xml.XMLListTag;
import com.dornelix.general.core.iapi.xml.XMLMapTag;
import com.dornelix.general.core.iapi.xml.XMLObjectTag;
import com.dornelix.general.core.iapi.xml.XMLPaintTag;
import com.dornelix.general.core.iapi.xml.XMLStringTag;

import java.awt.Color;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Knows the tag for a value class: the built-in types, XMLable objects and the types registered
 * here (enums by default) under a type name. Values of any registered type are written with a
 * "type" attribute naming it, so they read back as the same type.
 */
public class XMLTagRegistry
{
	/**
	 * Attribute in which AnyWriter names the type and from which AnyReader picks the tag.
	 */
	private static final String cTypeAttribute = "type";
	/**
	 * Type name for an IXMLable value that has no entry of its own; no entry carries this name, so
	 * AnyReader checks for it before looking the name up.
	 */
	private static final String cObjectType = "object";

	/**
	 * Built eagerly. The Any readers and writers made in the constructor only reach sInstance
	 * while reading or writing, so they can be built before it is assigned.
	 */
	private static final XMLTagRegistry sInstance = new XMLTagRegistry();

	/**
	 * Order matters: when a value's own class has no entry, the first entry whose type it is an
	 * instance of wins. Changes and lookups go through synchronized methods on the instance.
	 */
	private final List<Entry> entries = new ArrayList<Entry>();

	public static XMLTagRegistry instance()
	{
		return sInstance;
	}

	private XMLTagRegistry()
	{
		// Each type name is what AnyWriter writes and what AnyReader matches exactly, so renaming
		// one makes earlier output read back as null.
		entries.add( new Entry( String.class, "string", new XMLStringTag( "value" ) ) );
		entries.add( new Entry( Integer.class, "integer", new XMLIntegerTag( "value" ) ) );
		entries.add( new Entry( Long.class, "long", XMLTagFactory.createLongTag( "value" ) ) );
		entries.add( new Entry( Double.class, "double", new XMLDoubleTag( "value" ) ) );
		entries.add( new Entry( Float.class, "float", XMLTagFactory.createFloatTag( "value" ) ) );
		entries.add( new Entry( Boolean.class, "boolean", new XMLBooleanTag( "value" ) ) );
		entries.add( new Entry( Date.class, "date", XMLTagFactory.createDateTag( "value" ) ) );
		// Paint before Color: a solid paint is a Color too, and must read back as a paint.
		entries.add( new Entry( SubxPaint.class, "paint", new XMLPaintTag( "value" ) ) );
		entries.add( new Entry( Color.class, "color", new XMLColorTag( "value" ) ) );
		entries.add( new Entry( Rectangle.class, "rectangle", new XMLRectangleTag( "value" ) ) );
		// The window layout a model keeps in its property store
		entries.add( new Entry( byte[].class, "bytes", new XMLByteArrayTag( "value" ) ) );
		// Enum type names here are the binary class names, with $ for nested types; each gets an
		// XMLEnumTag through register.
		register( Alignment.HorizontalAlignment.class, "com.dornelix.general.core.api.value.Alignment$HorizontalAlignment" );
		register( Alignment.VerticalAlignment.class, "com.dornelix.general.core.api.value.Alignment$VerticalAlignment" );
		register( XLineStyle.LinePattern.class, "com.dornelix.general.core.api.style.XLineStyle$LinePattern" );
		register( Position.class, "com.dornelix.general.core.api.Position" );
		register( Direction.class, "com.dornelix.general.core.api.Direction" );
		register( IHasBackgroundImage.ImageType.class, "com.dornelix.general.core.api.property.IHasBackgroundImage$ImageType" );
		register( FillPattern.class, "com.dornelix.general.core.api.value.FillPattern" );
		// AngleTag stores an Angle as a plain double of degrees.
		entries.add( new Entry( Angle.class, "angle", new AngleTag( "value" ) ) );
		// Maps whose keys and values are of registered types, as the point formats of a chart series.
		entries.add( new Entry( Map.class, "map", new XMLMapTag( "value", createTag( "key", null ), createTag( "value", null ), LinkedHashMap.class ) ) );
		// Lists of such values or of XMLable objects, as the script libraries of a model; null items
		// are left out.
		entries.add( new Entry( List.class, "list", new XMLListTag( "value", createTag( "item", null ) ) ) );
	}

	/**
	 * Registers an enum under a type name.
	 */
	public void register( final Class<?> type, final String typeName )
	{
		// Goes through the three-argument form, so registering an enum again replaces its earlier
		// entry.
		register( type, typeName, new XMLEnumTag( "value", type ) );
	}

	/**
	 * Registers a type under a name, with the tag that writes and reads its values.
	 */
	public synchronized void register( final Class<?> type, final String typeName, final XMLTag tag )
	{
		// Removing first keeps at most one entry per class. The new entry goes to the end, so
		// after re-registering it is tried last in the instance pass of find(Object). Type names
		// are not checked: if two entries share one, find(String) returns the earlier.
		unregister( type );
		entries.add( new Entry( type, typeName, tag ) );
	}

	public synchronized void unregister( final Class<?> type )
	{
		// Matches by class identity only, so entries for subclasses or superclasses of the type
		// stay.
		entries.removeIf( entry -> entry.type == type );
	}

	/**
	 * The tag of the name for values of the class; for null or Object, a tag for values of any
	 * registered type.
	 */
	public XMLTag createTag( final String name, final Class<?> type )
	{
		// Only null and Object reach the registered tags, through the Any tag. The other classes
		// are mapped below without looking at the entries, so a Color class, for instance, gets an
		// object tag here, not the colour tag.
		if( type == null || type == Object.class )
			return new XMLTag( name, new AnyReader(), new AnyWriter() );
		if( type == String.class )
			return new XMLStringTag( name );
		// Primitive and wrapper classes share a tag, so int and Integer are written the same way.
		if( type == Integer.class || type == int.class )
			return new XMLIntegerTag( name );
		if( type == Long.class || type == long.class )
			return XMLTagFactory.createLongTag( name );
		if( type == Double.class || type == double.class )
			return new XMLDoubleTag( name );
		if( type == Float.class || type == float.class )
			return XMLTagFactory.createFloatTag( name );
		if( type == Boolean.class || type == boolean.class )
			return new XMLBooleanTag( name );
		if( type == Date.class )
			return XMLTagFactory.createDateTag( name );
		// Enums are caught before the object fallback and get the same tag kind as one made by
		// register.
		if( type.isEnum() )
			return new XMLEnumTag( name, type );
		return XMLObjectTag.createObjectTag( name, type, true );
	}

	/**
	 * Works in two passes: an exact class match first, then the first entry the value is an
	 * instance of. An ArrayList has no exact entry and lands on "list" in the second pass. An enum
	 * constant with its own body has an anonymous subclass as its class, so it lands on its enum's
	 * entry. Returns null when nothing matches.
	 */
	private synchronized Entry find( final Object value )
	{
		for( final Entry entry : entries )
			if( entry.type == value.getClass() )
				return entry;
		for( final Entry entry : entries )
			if( entry.type.isInstance( value ) )
				return entry;
		return null;
	}

	/**
	 * Exact, case-sensitive match on the type name, and the first entry wins. A null result makes
	 * AnyReader skip the element.
	 */
	private synchronized XMLTag find( final String typeName )
	{
		for( final Entry entry : entries )
			if( entry.typeName.equals( typeName ) )
				return entry.tag;
		return null;
	}

	/**
	 * An immutable triple: entries are only added to the list and removed, never changed in place.
	 */
	private static class Entry
	{
		final Class<?> type;
		final String typeName;
		final XMLTag tag;

		Entry( final Class<?> type, final String typeName, final XMLTag tag )
		{
			this.type = type;
			this.typeName = typeName;
			this.tag = tag;
		}
	}

	/**
	 * An angle, written as its degrees.
	 */
	private static class AngleTag extends XMLDoubleTag
	{
		AngleTag( final String name )
		{
			super( name );
		}

		@Override
		public Object wrap( final Object value )
		{
			// An Angle of 90 degrees goes to the double writer as 90.0; any other value passes
			// through unchanged.
			return value instanceof Angle ? (Object) ( (Angle) value ).getDegrees() : value;
		}

		@Override
		public Object unwrap( final Object value )
		{
			// The inverse of wrap: a read value of 90.0 becomes an Angle of 90 degrees. AnyReader
			// applies this to the delegate's result.
			return value instanceof Double ? Angle.createFromDegrees( (Double) value ) : value;
		}
	}

	/**
	 * Reads through the tag named by the "type" attribute; an unknown type is skipped.
	 */
	private static class AnyReader extends XMLDataReader
	{
		/**
		 * State for one element, set in begin. Both stay null when the type attribute is missing
		 * or unknown.
		 */
		private XMLTag tag;
		private XMLDataReader delegate;

		public void reset()
		{
			tag = null;
			delegate = null;
		}

		public void begin( final Hashtable<String,Object> attributes )
		{
			// Attribute values arrive as Objects, so the name is compared with equals and only
			// then turned into a String for the lookup.
			final Object typeName = attributes.get( cTypeAttribute );
			// Checked before the entries: an opaque global object tag reads what AnyWriter wrote
			// for an unregistered IXMLable.
			if( cObjectType.equals( typeName ) )
				tag = XMLObjectTag.createOpaqueGlobalObjectTag( "value" );
			else if( typeName != null )
				tag = sInstance.find( typeName.toString() );
			// With no tag there is no delegate, and beginChildTag, append, end and getValue then
			// ignore the element.
			delegate = tag == null ? null : tag.createReader();
			if( delegate != null )
				delegate.begin( attributes );
		}

		public XMLDataReader beginChildTag( final String name, final Hashtable<String,Object> attributes )
		{
			return delegate == null ? null : delegate.beginChildTag( name, attributes );
		}

		public void endChildTag( final String name, final XMLDataReader reader )
		{
			delegate.endChildTag( name, reader );
		}

		public void append( final char[] characters, final int start, final int length )
		{
			if( delegate != null )
				delegate.append( characters, start, length );
		}

		public void end()
		{
			if( delegate != null )
				delegate.end();
		}

		public Object getValue()
		{
			// The delegate's raw value goes through the tag's unwrap, which turns an AngleTag
			// double back into an Angle. A skipped element gives null.
			return delegate == null ? null : tag.unwrap( delegate.getValue() );
		}
	}

	/**
	 * Writes through the tag registered for the value's type, naming the type in an attribute.
	 */
	private static class AnyWriter extends XMLDataWriter
	{
		/**
		 * Kept as given, before wrap, so getValue returns the caller's object and not the degrees
		 * of an Angle.
		 */
		private Object value;
		private String typeName;
		private XMLDataWriter delegate;

		/**
		 * A registered entry is tried first, so an IXMLable that is also a List is written as
		 * "list". The opaque object tag under "object" is used only when no entry matches. A value
		 * that fits neither throws XMLException. A null value leaves no delegate behind.
		 */
		public void reset( final Object value )
		{
			this.value = value;
			delegate = null;
			if( value == null )
				return;
			final XMLTag tag;
			final Entry entry = sInstance.find( value );
			if( entry != null )
			{
				typeName = entry.typeName;
				tag = entry.tag;
			}
			else if( value instanceof IXMLable )
			{
				typeName = cObjectType;
				tag = XMLObjectTag.createOpaqueGlobalObjectTag( "value" );
			}
			else
				throw new XMLException( "No XML type registered for " + value.getClass().getName() );
			delegate = tag.createWriter();
			// The delegate gets the wrapped value, so AngleTag's double writer sees degrees, not
			// the Angle.
			delegate.reset( tag.wrap( value ) );
		}

		public Object getValue()
		{
			return value;
		}

		public void begin( final XXMLWriter writer )
		{
			if( delegate != null )
				delegate.begin( writer );
		}

		public boolean hasContent()
		{
			// Both checks need a delegate, so a null value reports no content and no attributes it
			// must write.
			return delegate != null && delegate.hasContent();
		}

		public boolean mustWriteAttributes()
		{
			return delegate != null && delegate.mustWriteAttributes();
		}

		public Map<String,Object> getAttributes()
		{
			// A fresh map on each call, so the type name is never put into the delegate's own map.
			final Map<String,Object> attributes = new HashMap<String,Object>();
			final Map<String,Object> own = delegate == null ? null : delegate.getAttributes();
			if( own != null )
				attributes.putAll( own );
			// Put after the delegate's attributes, so the type name replaces any "type" entry the
			// delegate gave.
			attributes.put( cTypeAttribute, typeName );
			return attributes;
		}

		public void writeContent( final XXMLWriter writer )
		{
			delegate.writeContent( writer );
		}

		public void end()
		{
			if( delegate != null )
				delegate.end();
		}
	}
}
