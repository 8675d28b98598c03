package com.dornelix.general.core.iapi.collection;

import java.util.AbstractCollection;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * An int keyed hash table with open addressing; null values are allowed. Cloneable, and
 * deepClone also clones the values that are cloneable.
 */
public class IntegerHashtable<T> implements Cloneable
{
	private int[] keys;
	private Object[] values;
	private boolean[] used;
	private int size;

	public IntegerHashtable()
	{
		this( 16 );
	}

	public IntegerHashtable( final int expected )
	{
		allocate( capacityFor( expected ) );
	}

	private static int capacityFor( final int expected )
	{
		int capacity = 16;
		while( capacity < expected * 2 )
			capacity <<= 1;
		return capacity;
	}

	private void allocate( final int capacity )
	{
		keys = new int[capacity];
		values = new Object[capacity];
		used = new boolean[capacity];
		size = 0;
	}

	private int slot( final int key )
	{
		final int mask = keys.length - 1;
		int i = ( key * 0x9E3779B9 ) >>> 7 & mask;
		while( used[i] && keys[i] != key )
			i = ( i + 1 ) & mask;
		return i;
	}

	@SuppressWarnings( "unchecked" )
	public T get( final int key )
	{
		final int i = slot( key );
		return used[i] ? (T) values[i] : null;
	}

	public boolean contains( final int key )
	{
		return used[slot( key )];
	}

	public boolean containsKey( final int key )
	{
		return contains( key );
	}

	/**
	 * Stores the value, returning the one it replaces or null.
	 */
	@SuppressWarnings( "unchecked" )
	public T put( final int key, final T value )
	{
		int i = slot( key );
		if( used[i] )
		{
			final T old = (T) values[i];
			values[i] = value;
			return old;
		}
		if( ( size + 1 ) * 2 > keys.length )
		{
			rehash( keys.length * 2 );
			i = slot( key );
		}
		used[i] = true;
		keys[i] = key;
		values[i] = value;
		size++;
		return null;
	}

	/**
	 * Removes the key, returning its value or null. Later entries of the probe run are moved back
	 * so lookups never stop at the freed slot.
	 */
	@SuppressWarnings( "unchecked" )
	public T remove( final int key )
	{
		final int i = slot( key );
		if( !used[i] )
			return null;
		final T old = (T) values[i];
		final int mask = keys.length - 1;
		used[i] = false;
		values[i] = null;
		size--;
		for( int j = ( i + 1 ) & mask; used[j]; j = ( j + 1 ) & mask )
		{
			final int k = keys[j];
			final Object v = values[j];
			used[j] = false;
			values[j] = null;
			final int to = slot( k );
			used[to] = true;
			keys[to] = k;
			values[to] = v;
		}
		return old;
	}

	@SuppressWarnings( "unchecked" )
	private void rehash( final int capacity )
	{
		final int[] oldKeys = keys;
		final Object[] oldValues = values;
		final boolean[] oldUsed = used;
		allocate( capacity );
		for( int i = 0; i < oldKeys.length; i++ )
			if( oldUsed[i] )
				put( oldKeys[i], (T) oldValues[i] );
	}

	public int size()
	{
		return size;
	}

	public void clear()
	{
		Arrays.fill( used, false );
		Arrays.fill( values, null );
		size = 0;
	}

	/**
	 * The keys in no particular order, as a new array.
	 */
	public int[] keys()
	{
		final int[] result = new int[size];
		int n = 0;
		for( int i = 0; i < keys.length; i++ )
			if( used[i] )
				result[n++] = keys[i];
		return result;
	}

	/**
	 * A live view of the values, in the order of keys().
	 */
	public Collection<T> values()
	{
		return new AbstractCollection<T>()
		{
			@Override
			public Iterator<T> iterator()
			{
				return new Iterator<T>()
				{
					private int index = advance( -1 );

					private int advance( int i )
					{
						while( ++i < keys.length && !used[i] )
							;
						return i;
					}

					@Override
					public boolean hasNext()
					{
						return index < keys.length;
					}

					@Override
					@SuppressWarnings( "unchecked" )
					public T next()
					{
						if( !hasNext() )
							throw new NoSuchElementException();
						final T value = (T) values[index];
						index = advance( index );
						return value;
					}
				};
			}

			@Override
			public int size()
			{
				return size;
			}
		};
	}

	/**
	 * A rough count of the bytes the table's arrays take.
	 */
	public int getMemorySize()
	{
		return keys.length * ( 4 + 4 + 1 ) + 48;
	}

	@Override
	@SuppressWarnings( "unchecked" )
	public IntegerHashtable<T> clone()
	{
		try
		{
			final IntegerHashtable<T> clone = (IntegerHashtable<T>) super.clone();
			clone.keys = keys.clone();
			clone.values = values.clone();
			clone.used = used.clone();
			return clone;
		}
		catch( final CloneNotSupportedException e )
		{
			throw new RuntimeException( e );
		}
	}

	/**
	 * A copy whose values are clones where the values can be cloned.
	 */
	@SuppressWarnings( "unchecked" )
	public IntegerHashtable<T> deepClone()
	{
		final IntegerHashtable<T> clone = clone();
		for( int i = 0; i < clone.values.length; i++ )
			if( clone.used[i] )
				clone.values[i] = CollectionUtilities.cloneValue( (T) clone.values[i] );
		return clone;
	}
}
