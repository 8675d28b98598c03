/*
 * Turns an object's non-static, non-transient, non-synthetic fields into XML tags through
 * reflection. The tag list is built once per concrete class and cached, and getXMLTags hands out a
 * copy. Each FieldTag holds its Field and borrows the reader and writer of a tag chosen for the
 * field's type. Getting and setting values both go through field(), which accepts only a FieldTag
 * whose field is declared by a class this object is an instance of.
 */
package com.dornelix.general.core.iapi.xml;

import com.dornelix.general.core.api.xml.IXMLable;
import com.dornelix.general.core.api.xml.InvalidTagException;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.privilege.Priv;
import com.dornelix.general.core.internal.xml.XMLTagRegistry;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.security.AccessController;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * An XMLable object whose tags are its fields, those of its subclasses included, other than static
 * and transient ones; each is written as an element of the field's name. XMLable values, alone or
 * in collections (whose items must be XMLable), are written with their class and shared as global
 * objects, so a collection may refer to objects another field holds.
 */
public abstract class AbstractReflectionXMLable implements IXMLable, Cloneable
{
	/**
	 * Keyed by the concrete class, because each subclass adds fields of its own.
	 */
	private static final Map<Class<?>,List<XMLTag>> sTags = new ConcurrentHashMap<Class<?>,List<XMLTag>>();

	public List<XMLTag> getXMLTags()
	{
		// A copy, so a caller that edits the list cannot change the cached list shared by every
		// instance of the class.
		return new ArrayList<XMLTag>( sTags.computeIfAbsent( getClass(), AbstractReflectionXMLable::createTags ) );
	}

	public Object getXMLTagValue( final XMLTag tag ) throws InvalidTagException
	{
		try
		{
			return field( tag ).get( this );
		}
		catch( final IllegalAccessException e )
		{
			throw new XMLException( "Cannot read field " + tag.getName(), e );
		}
	}

	@SuppressWarnings( { "unchecked", "rawtypes" } )
	public void setXMLTagValue( final XMLTag tag, final Object value ) throws InvalidTagException
	{
		final Field field = field( tag );
		try
		{
			final Object current = field.get( this );
			// A collection read into a collection field refills the existing collection rather
			// than replacing it, so the field keeps its own instance and kind. A null for a
			// primitive field is skipped, because Field.set throws when given null for a
			// primitive.
			if( value instanceof Collection && current instanceof Collection )
			{
				( (Collection) current ).clear();
				( (Collection) current ).addAll( (Collection) value );
			}
			else if( value != null || !field.getType().isPrimitive() )
				field.set( this, value );
		}
		catch( final IllegalAccessException e )
		{
			throw new XMLException( "Cannot set field " + tag.getName(), e );
		}
	}

	private Field field( final XMLTag tag )
	{
		// A tag of another kind, or for a field of an unrelated class, raises InvalidTagException.
		if( !( tag instanceof FieldTag ) || !( (FieldTag) tag ).field.getDeclaringClass().isInstance( this ) )
			throw new InvalidTagException( this, tag );
		return ( (FieldTag) tag ).field;
	}

	private static List<XMLTag> createTags( final Class<?> type )
	{
		final List<XMLTag> tags = new ArrayList<XMLTag>();
		// Walks from the concrete class up to, but not including, this base class.
		for( Class<?> c = type; c != AbstractReflectionXMLable.class; c = c.getSuperclass() )
		{
			final List<XMLTag> own = new ArrayList<XMLTag>();
			for( final Field field : AccessController.doPrivileged( Priv.getDeclaredFields( c ) ) )
			{
				if( ( field.getModifiers() & ( Modifier.STATIC | Modifier.TRANSIENT ) ) == 0 && !field.isSynthetic() )
				{
					// Made accessible here so that private fields can later be read and set
					// through get and set.
					AccessController.doPrivileged( Priv.setAccessible( field ) );
					own.add( new FieldTag( field ) );
				}
			}
			// Each class's fields go in at the front, so superclass fields come first. For C
			// extends B extends this class, C's fields are added, then B's are put before them.
			// Within one class, the order is whatever getDeclaredFields returns.
			tags.addAll( 0, own );
		}
		return tags;
	}

	/**
	 * The tag of a field; it writes and reads through a tag made for the field's type.
	 */
	private static class FieldTag extends XMLTag
	{
		final Field field;

		FieldTag( final Field field )
		{
			super( field.getName() );
			this.field = field;
			final XMLTag typeTag = typeTag( field );
			this.reader = typeTag.getDataReader();
			this.writer = typeTag.getDataWriter();
		}

		private static XMLTag typeTag( final Field field )
		{
			final Class<?> type = field.getType();
			if( IXMLable.class.isAssignableFrom( type ) )
				return XMLObjectTag.createObjectTag( field.getName(), type, true );
			// Collections are written as lists of XMLable items; a Set field reads back into a
			// LinkedHashSet, which keeps the written order, and any other collection reads back
			// into an ArrayList.
			if( Collection.class.isAssignableFrom( type ) )
				return new XMLListTag( field.getName(), XMLObjectTag.createObjectTag( XMLListTag.cItemName, IXMLable.class, true ),
						Set.class.isAssignableFrom( type ) ? LinkedHashSet.class : ArrayList.class );
			// Primitive fields are looked up under their wrapper type, e.g. int under Integer.
			return XMLTagRegistry.instance().createTag( field.getName(), type.isPrimitive() ? boxed( type ) : type );
		}

		private static Class<?> boxed( final Class<?> primitive )
		{
			// A primitive not in this map is passed on to the registry unchanged.
			final Map<Class<?>,Class<?>> boxes = new HashMap<Class<?>,Class<?>>();
			boxes.put( int.class, Integer.class );
			boxes.put( long.class, Long.class );
			boxes.put( double.class, Double.class );
			boxes.put( boolean.class, Boolean.class );
			return boxes.getOrDefault( primitive, primitive );
		}
	}
}
