package com.dornelix.general.core.iapi.collection;

/**
 * An int to int hash table with open addressing. get gives -1 for a missing key, so -1 cannot be
 * told apart from a stored -1.
 */
public class IntIntHashtable
{
	private int[] keys;
	private int[] values;
	private boolean[] used;
	private int size;

	public IntIntHashtable()
	{
		this( 16 );
	}

	public IntIntHashtable( final int expected )
	{
		allocate( capacityFor( expected ) );
	}

	public IntIntHashtable( final IntIntHashtable other )
	{
		keys = other.keys.clone();
		values = other.values.clone();
		used = other.used.clone();
		size = other.size;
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
		values = new int[capacity];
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

	public int get( final int key )
	{
		final int i = slot( key );
		return used[i] ? values[i] : -1;
	}

	public void put( final int key, final int value )
	{
		int i = slot( key );
		if( !used[i] )
		{
			if( ( size + 1 ) * 2 > keys.length )
			{
				rehash( keys.length * 2 );
				i = slot( key );
			}
			used[i] = true;
			keys[i] = key;
			size++;
		}
		values[i] = value;
	}

	/**
	 * Removes the key, returning its value or -1. Later entries of the probe run are moved back so
	 * lookups never stop at the freed slot.
	 */
	public int remove( final int key )
	{
		int i = slot( key );
		if( !used[i] )
			return -1;
		final int old = values[i];
		final int mask = keys.length - 1;
		used[i] = false;
		size--;
		for( int j = ( i + 1 ) & mask; used[j]; j = ( j + 1 ) & mask )
		{
			final int k = keys[j];
			final int v = values[j];
			used[j] = false;
			final int to = slot( k );
			used[to] = true;
			keys[to] = k;
			values[to] = v;
		}
		return old;
	}

	private void rehash( final int capacity )
	{
		final int[] oldKeys = keys;
		final int[] oldValues = values;
		final boolean[] oldUsed = used;
		allocate( capacity );
		for( int i = 0; i < oldKeys.length; i++ )
			if( oldUsed[i] )
				put( oldKeys[i], oldValues[i] );
	}

	public int size()
	{
		return size;
	}

	/**
	 * The number of slots the table holds now.
	 */
	public int currentCapacity()
	{
		return keys.length;
	}

	/**
	 * Walks the entries in no particular order: next() moves to an entry and says whether there
	 * was one. The table must not change during the walk.
	 */
	public Iterator iterator()
	{
		return new Iterator();
	}

	public class Iterator
	{
		private int index = -1;

		public boolean next()
		{
			while( ++index < keys.length )
				if( used[index] )
					return true;
			return false;
		}

		public int key()
		{
			return keys[index];
		}

		public int value()
		{
			return values[index];
		}
	}
}
