package com.dornelix.general.core.iapi.property;

/**
 * The change that replaces any value with a given one.
 */
public class Setter<V> implements IDelta<V>
{
	private final V value;

	public Setter( final V value )
	{
		this.value = value;
	}

	public static <V> Setter<V> create( final V value )
	{
		return new Setter<V>( value );
	}

	public V apply( final V current )
	{
		return value;
	}

	public V getValue()
	{
		return value;
	}
}
