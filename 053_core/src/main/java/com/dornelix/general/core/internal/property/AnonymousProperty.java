/*
 * Keeps one anonymous property object per name in a static registry, so values stored under it in
 * any IHasAnonymousProperties can be found again by identity. Code that defines a property calls
 * get with its label, value class and flags. Code that reads saved data calls getForReading with
 * only a name, which makes a provisional entry when the name is new. The first get after that
 * redefines the provisional entry in place, so values already stored under it stay reachable.
 */
package com.dornelix.general.core.internal.property;

import com.dornelix.general.core.api.property.IHasAnonymousProperties;
import com.dornelix.general.core.api.property.XAnonymousProperty;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The one anonymous property of each name.
 */
public final class AnonymousProperty<V> extends AbstractProperty<IHasAnonymousProperties, V> implements XAnonymousProperty<V>
{
	/**
	 * Shared by every thread; get and getForReading are synchronized on the class, so the
	 * provisional check and the redefinition happen as one step.
	 */
	private static final Map<String, AnonymousProperty<?>> cProperties = new ConcurrentHashMap<String, AnonymousProperty<?>>();

	private String label;
	/**
	 * Shadows the superclass value class, which the constructor sets to null, so that define can
	 * change it; getValueClass is overridden to return this one, and cast uses it.
	 */
	private Class<V> valueClass;
	private boolean persistent;
	private boolean copyable;
	/**
	 * Made while reading, before its constant was: the constant's definition replaces this one.
	 */
	private boolean provisional;

	private AnonymousProperty( final String name, final String label, final Class<V> valueClass, final boolean persistent, final boolean copyable )
	{
		super( name, null );
		define( label, valueClass, persistent, copyable );
	}

	private void define( final String label, final Class<V> valueClass, final boolean persistent, final boolean copyable )
	{
		this.label = label;
		this.valueClass = valueClass;
		this.persistent = persistent;
		this.copyable = copyable;
	}

	@SuppressWarnings( "unchecked" )
	public static synchronized <V> XAnonymousProperty<V> get( final String name, final String label, final Class<V> valueClass, final boolean persistent, final boolean copyable )
	{
		// For a name that is already defined and not provisional, the arguments are ignored and
		// the first definition stays.
		final AnonymousProperty<V> property = (AnonymousProperty<V>) cProperties.computeIfAbsent( name, key -> new AnonymousProperty<V>( name, label, valueClass, persistent, copyable ) );
		if( property.provisional )
		{
			property.provisional = false;
			property.define( label, valueClass, persistent, copyable );
		}
		return property;
	}

	/**
	 * The property of that name; one not made yet is made provisionally, persistent and copyable
	 * with values of any class, until its constant defines it.
	 */
	@SuppressWarnings( { "unchecked", "rawtypes" } )
	public static synchronized XAnonymousProperty<?> getForReading( final String name )
	{
		AnonymousProperty<?> property = cProperties.get( name );
		if( property == null )
		{
			// Object.class lets cast keep a read value of any class until the real value class is
			// known.
			property = new AnonymousProperty( name, null, Object.class, true, true );
			property.provisional = true;
			cProperties.put( name, property );
		}
		return property;
	}

	@Override
	public Class<V> getValueClass()
	{
		return valueClass;
	}

	public String getLabel()
	{
		return label != null ? label : getName();
	}

	public boolean isPersistent()
	{
		return persistent;
	}

	public boolean isCopyable()
	{
		return copyable;
	}

	public Class<IHasAnonymousProperties> getTargetClass()
	{
		return IHasAnonymousProperties.class;
	}

	public V get( final IHasAnonymousProperties target )
	{
		return target.get( this );
	}

	public void set( final IHasAnonymousProperties target, final V value )
	{
		target.set( this, value );
	}

	public boolean canSet( final IHasAnonymousProperties target )
	{
		return target != null;
	}
}
