/*
 * Finds by reflection the public static XProperty fields of a type and its supertypes, caching at
 * two levels. getBeanPropertyInterfaces walks the hierarchy through collect, which asks declared
 * for each type's own constants; allProperties, getBeanProperties and getProperty all read that
 * walk. Neither cache is locked: when two threads race, putIfAbsent keeps the first value stored
 * and the others adopt it, so each key maps to one object for good.
 */
package com.dornelix.general.core.iapi.property;

import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.iapi.privilege.Priv;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Finds the properties of a class: the public static XProperty constants declared by the class,
 * its superclasses and all the interfaces they implement. One XPropertyInterface is made per
 * declaring type, so equal sets of properties compare equal.
 */
public final class XPropertyIntrospector
{
	public static final XPropertyIntrospector cInstance = new XPropertyIntrospector();

	/**
	 * Per type, the properties it declares itself, stored even when empty so no type's fields are
	 * read twice.
	 */
	private final Map<Class<?>, XPropertyInterface<?>> declared = new ConcurrentHashMap<Class<?>, XPropertyInterface<?>>();
	/**
	 * Per queried type, the declaring types found in the walk, in walk order; entries are never
	 * removed.
	 */
	private final Map<Class<?>, Set<XPropertyInterface<?>>> interfaces = new ConcurrentHashMap<Class<?>, Set<XPropertyInterface<?>>>();

	private XPropertyIntrospector()
	{
	}

	/**
	 * The types declaring properties among type and its supertypes, with their properties.
	 */
	public Set<XPropertyInterface<?>> getBeanPropertyInterfaces( final Class<?> type )
	{
		Set<XPropertyInterface<?>> result = interfaces.get( type );
		if( result == null )
		{
			result = new LinkedHashSet<XPropertyInterface<?>>();
			collect( type, result, new LinkedHashSet<Class<?>>() );
			final Set<XPropertyInterface<?>> earlier = interfaces.putIfAbsent( type, result );
			// Adopting the stored set gives every caller the same instance.
			if( earlier != null )
				result = earlier;
		}
		return result;
	}

	/**
	 * All the properties of type.
	 */
	@SuppressWarnings( { "unchecked", "rawtypes" } )
	public <T extends IPropertyObject> List<XProperty<T, ?>> getBeanProperties( final Class<T> type )
	{
		return (List) allProperties( type );
	}

	/**
	 * All the properties of type, which need not be a property object itself.
	 */
	List<XProperty<?, ?>> allProperties( final Class<?> type )
	{
		final List<XProperty<?, ?>> result = new ArrayList<XProperty<?, ?>>();
		for( final XPropertyInterface<?> declaring : getBeanPropertyInterfaces( type ) )
			result.addAll( declaring.getProperties() );
		return result;
	}

	/**
	 * The property of type with that name, or null.
	 */
	@SuppressWarnings( "unchecked" )
	public <T extends IPropertyObject, V> XProperty<T, V> getProperty( final Class<?> type, final String name )
	{
		// The first match in walk order wins, so a type's own constants hide same-named ones of
		// its interfaces and superclass.
		for( final XPropertyInterface<?> declaring : getBeanPropertyInterfaces( type ) )
		{
			for( final XProperty<?, ?> property : declaring.getProperties() )
			{
				if( property.getName().equals( name ) )
					return (XProperty<T, V>) property;
			}
		}
		return null;
	}

	private void collect( final Class<?> type, final Set<XPropertyInterface<?>> result, final Set<Class<?>> seen )
	{
		// seen stops an interface reached by several paths from being walked twice.
		if( type == null || type == Object.class || !seen.add( type ) )
			return;
		final XPropertyInterface<?> own = declared( type );
		if( !own.getProperties().isEmpty() )
			result.add( own );
		for( final Class<?> parent : type.getInterfaces() )
			collect( parent, result, seen );
		collect( type.getSuperclass(), result, seen );
	}

	@SuppressWarnings( { "unchecked", "rawtypes" } )
	private XPropertyInterface<?> declared( final Class<?> type )
	{
		XPropertyInterface<?> found = declared.get( type );
		if( found == null )
		{
			final List<XProperty<?, ?>> properties = new ArrayList<XProperty<?, ?>>();
			for( final Field field : AccessController.doPrivileged( Priv.getDeclaredFields( type ) ) )
			{
				final int modifiers = field.getModifiers();
				// Only public static fields typed XProperty or a subtype count.
				if( Modifier.isStatic( modifiers ) && Modifier.isPublic( modifiers ) && XProperty.class.isAssignableFrom( field.getType() ) )
				{
					try
					{
						// trySetAccessible reports refusal instead of throwing; field.get then
						// throws IllegalAccessException, which becomes PropertyException.
						AccessController.doPrivileged( (PrivilegedAction<Boolean>) field::trySetAccessible );
						final Object value = field.get( null );
						if( value != null )
							properties.add( (XProperty<?, ?>) value );
					}
					catch( final IllegalAccessException e )
					{
						throw new PropertyException( "Cannot read " + field, e );
					}
				}
			}
			found = new XPropertyInterface( type, properties );
			final XPropertyInterface<?> earlier = declared.putIfAbsent( type, found );
			if( earlier != null )
				found = earlier;
		}
		return found;
	}
}
