package com.dornelix.general.core.iapi.property;

import com.dornelix.general.core.api.property.XAnonymousProperty;
import com.dornelix.general.core.api.property.XAnonymousPropertyStore;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.api.xml.InvalidTagException;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.util.ObjectUtilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Property values of an object of type T, kept for it; changes are reported to the callback. The
 * owner saves them through the store's tag, which holds the values by property name.
 */
public class HashPropertyStore<T> implements Cloneable
{
	/**
	 * Told of each change of a value.
	 */
	public interface Callback<T>
	{
		<V> void notifyPropertyChanged( XProperty<? super T, V> property, V oldValue, V newValue );
	}

	private static final XMLTag cValuesTag = XAnonymousPropertyStore.cFactory.createTag( "property-values" );

	private final Class<T> type;
	private Callback<T> callback;
	private Map<XProperty<?, ?>, Object> values = new HashMap<XProperty<?, ?>, Object>();

	protected HashPropertyStore( final Callback<T> callback, final Class<T> type )
	{
		this.callback = callback;
		this.type = type;
	}

	public static <T> HashPropertyStore<T> create( final Callback<T> callback, final Class<T> type )
	{
		return new HashPropertyStore<T>( callback, type );
	}

	public void setCallback( final Callback<T> callback )
	{
		this.callback = callback;
	}

	/**
	 * The value, or null when not set.
	 */
	public <V> V get( final XProperty<? super T, V> property )
	{
		return get( property, null );
	}

	public <V> V get( final XProperty<? super T, V> property, final V defaultValue )
	{
		final Object value = values.get( property );
		return value == null ? defaultValue : property.cast( value );
	}

	/**
	 * Sets the value, converted to the property's value class (null unsets it); a change is
	 * reported to the callback.
	 */
	public <V> void set( final XProperty<? super T, V> property, final Object value )
	{
		final V oldValue = get( property );
		final V newValue = property.cast( value );
		if( newValue == null )
			values.remove( property );
		else
			values.put( property, newValue );
		if( !ObjectUtilities.equals( oldValue, newValue ) && callback != null )
			callback.notifyPropertyChanged( property, oldValue, newValue );
	}

	/**
	 * The owner's tags with the store's tag added.
	 */
	public List<XMLTag> getXMLTags( final List<XMLTag> ownerTags )
	{
		final List<XMLTag> tags = new ArrayList<XMLTag>( ownerTags );
		tags.add( cValuesTag );
		return tags;
	}

	public boolean isValidXMLTag( final XMLTag tag )
	{
		return tag == cValuesTag;
	}

	/**
	 * The values as an anonymous store, each under its property's name.
	 */
	@SuppressWarnings( { "unchecked", "rawtypes" } )
	public Object getXMLTagValue( final XMLTag tag )
	{
		if( tag != cValuesTag )
			throw new InvalidTagException( this, tag );
		final XAnonymousPropertyStore store = XAnonymousPropertyStore.cFactory.create();
		for( final Map.Entry<XProperty<?, ?>, Object> entry : values.entrySet() )
			store.set( (XAnonymousProperty) XAnonymousProperty.cFactory.getAnalog( entry.getKey() ), entry.getValue() );
		return store;
	}

	/**
	 * Takes the values of the properties of T found in the store read, without reporting them.
	 */
	public void setXMLTagValue( final XMLTag tag, final Object value )
	{
		if( tag != cValuesTag )
			throw new InvalidTagException( this, tag );
		final XAnonymousPropertyStore store = (XAnonymousPropertyStore) value;
		for( final XAnonymousProperty<?> key : store.getKeys() )
		{
			final XProperty<?, ?> property = XPropertyIntrospector.cInstance.getProperty( type, key.getName() );
			if( property != null )
				values.put( property, property.cast( store.get( key ) ) );
		}
	}

	/**
	 * A copy of the values, reporting to the same callback until given another.
	 */
	@SuppressWarnings( "unchecked" )
	@Override
	public HashPropertyStore<T> clone()
	{
		try
		{
			final HashPropertyStore<T> clone = (HashPropertyStore<T>) super.clone();
			clone.values = new HashMap<XProperty<?, ?>, Object>( values );
			return clone;
		}
		catch( final CloneNotSupportedException e )
		{
			throw new IllegalStateException( e );
		}
	}
}
