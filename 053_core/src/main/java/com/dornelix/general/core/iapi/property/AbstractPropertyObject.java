package com.dornelix.general.core.iapi.property;

import com.dornelix.general.core.api.SubxPublicCloneable;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.XAnonymousProperty;
import com.dornelix.general.core.api.property.XAnonymousPropertyStore;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.api.xml.IXMLable;
import com.dornelix.general.core.api.xml.InvalidTagException;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.xml.IHasDeprecatedTags;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Values of the properties of T, set once with init (later changes make new objects, see apply).
 * An unset property reads as the default given to get. Two objects are equal when they hold equal
 * values. Saved as one tag holding the values by property name.
 */
public abstract class AbstractPropertyObject<T> implements IXMLable, SubxPublicCloneable, IHasDeprecatedTags
{
	private static final XMLTag cPropertiesTag = XAnonymousPropertyStore.cFactory.createTag( "property-values" );

	private Map<XProperty<?, ?>, Object> values = new HashMap<XProperty<?, ?>, Object>();

	protected AbstractPropertyObject()
	{
	}

	/**
	 * A copy of the values of copyFrom.
	 */
	protected AbstractPropertyObject( final AbstractPropertyObject<?> copyFrom )
	{
		values.putAll( copyFrom.values );
	}

	@SuppressWarnings( "unchecked" )
	public <V> V get( final XProperty<? super T, V> property, final V defaultValue )
	{
		final Object value = values.get( property );
		return value == null ? defaultValue : (V) value;
	}

	/**
	 * The value, or null when not set.
	 */
	public <V> V get( final XProperty<? super T, V> property )
	{
		return get( property, null );
	}

	public boolean has( final XProperty<?, ?> property )
	{
		return values.containsKey( property );
	}

	/**
	 * True when no property has a value.
	 */
	public boolean isEmpty()
	{
		return values.isEmpty();
	}

	/**
	 * Sets the value; null unsets it.
	 */
	public <V> void init( final XProperty<? super T, V> property, final V value )
	{
		if( value == null )
			values.remove( property );
		else
			values.put( property, value );
	}

	/**
	 * Takes the value of each property of this class that source has (see PropertyUtilities).
	 */
	@SuppressWarnings( { "unchecked", "rawtypes" } )
	public void initFrom( final Object source )
	{
		for( final XProperty property : XPropertyIntrospector.cInstance.allProperties( getClass() ) )
		{
			if( property.getTargetClass().isInstance( source ) )
				init( property, PropertyUtilities.genericGet( source, property ) );
		}
	}

	/**
	 * A copy whose value of property is delta applied to this one's.
	 */
	public <V> AbstractPropertyObject<T> apply( final XProperty<? super T, V> property, final IDelta<V> delta )
	{
		final AbstractPropertyObject<T> result = clone();
		result.init( property, delta.apply( get( property ) ) );
		return result;
	}

	/**
	 * A copy taking every property value set in mask.
	 */
	@SuppressWarnings( { "unchecked", "rawtypes" } )
	public AbstractPropertyObject<T> apply( final IPropertyObject mask )
	{
		final AbstractPropertyObject<T> result = clone();
		if( mask instanceof AbstractPropertyObject )
			result.values.putAll( ( (AbstractPropertyObject<?>) mask ).values );
		else
		{
			for( final XProperty property : XPropertyIntrospector.cInstance.allProperties( getClass() ) )
			{
				if( property.getTargetClass().isInstance( mask ) )
				{
					final Object value = PropertyUtilities.genericGet( mask, property );
					if( value != null )
						result.init( property, value );
				}
			}
		}
		return result;
	}

	/**
	 * Sets a value not typed by its property (such as a marker standing for several values).
	 */
	public void addProperty( final XProperty<?, ?> property, final Object value )
	{
		values.put( property, value );
	}

	public void removeProperty( final XProperty<?, ?> property )
	{
		values.remove( property );
	}

	/**
	 * Unsets each property that other has a value for.
	 */
	public void removeCommonProperties( final AbstractPropertyObject<?> other )
	{
		values.keySet().removeAll( other.values.keySet() );
	}

	/**
	 * The properties that have a value.
	 */
	@SuppressWarnings( { "unchecked", "rawtypes" } )
	public List<XProperty<? super T, ?>> getNonNullProperties()
	{
		return new ArrayList( values.keySet() );
	}

	@SuppressWarnings( "unchecked" )
	@Override
	public AbstractPropertyObject<T> clone()
	{
		try
		{
			final AbstractPropertyObject<T> clone = (AbstractPropertyObject<T>) super.clone();
			clone.values = new HashMap<XProperty<?, ?>, Object>( values );
			return clone;
		}
		catch( final CloneNotSupportedException e )
		{
			throw new IllegalStateException( e );
		}
	}

	@Override
	public boolean equals( final Object other )
	{
		return other != null && other.getClass() == getClass() && values.equals( ( (AbstractPropertyObject<?>) other ).values );
	}

	@Override
	public int hashCode()
	{
		return values.hashCode();
	}

	/**
	 * The values set, by property name, such as "{fontBold=true}".
	 */
	public String toStringShortForm()
	{
		final Map<String, Object> byName = new TreeMap<String, Object>();
		for( final Map.Entry<XProperty<?, ?>, Object> entry : values.entrySet() )
			byName.put( entry.getKey().getName(), entry.getValue() );
		return byName.toString();
	}

	/**
	 * No old tags by default; subclasses that read older files name theirs.
	 */
	public XMLTag findDeprecatedTag( final String name )
	{
		return null;
	}

	/**
	 * No old tags by default, so nothing to resolve.
	 */
	public String resolveNameForTag( final XMLTag deprecatedTag, final Object value )
	{
		return null;
	}

	public List<XMLTag> getXMLTags()
	{
		final List<XMLTag> tags = new ArrayList<XMLTag>();
		tags.add( cPropertiesTag );
		return tags;
	}

	/**
	 * The values as an anonymous store, each under its property's name.
	 */
	@SuppressWarnings( { "unchecked", "rawtypes" } )
	public Object getXMLTagValue( final XMLTag tag )
	{
		if( tag != cPropertiesTag )
			throw new InvalidTagException( this, tag );
		final XAnonymousPropertyStore store = XAnonymousPropertyStore.cFactory.create();
		for( final Map.Entry<XProperty<?, ?>, Object> entry : values.entrySet() )
			store.set( (XAnonymousProperty) XAnonymousProperty.cFactory.getAnalog( entry.getKey() ), entry.getValue() );
		return store;
	}

	@SuppressWarnings( { "unchecked", "rawtypes" } )
	public void setXMLTagValue( final XMLTag tag, final Object value )
	{
		if( tag != cPropertiesTag )
			throw new InvalidTagException( this, tag );
		final XAnonymousPropertyStore store = (XAnonymousPropertyStore) value;
		for( final XAnonymousProperty<?> key : store.getKeys() )
		{
			final XProperty property = XPropertyIntrospector.cInstance.getProperty( getClass(), key.getName() );
			if( property != null )
				init( property, property.cast( store.get( key ) ) );
		}
	}
}
