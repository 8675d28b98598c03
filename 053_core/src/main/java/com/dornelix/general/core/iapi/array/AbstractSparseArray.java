package com.dornelix.general.core.iapi.array;

import java.util.Arrays;

/**
 * Open-addressing table from element index to value, holding only elements that differ from the
 * compressed value. A dense array gives every index its own slot instead of hashing.
 */
abstract class AbstractSparseArray<X> implements XSparseArray<X>
{
	private static final int cFactor = 2531;
	private static final int cInitialCapacity = 16;

	private final boolean dense;
	private int size;
	private int[] keys;
	private int count;

	AbstractSparseArray( final int size, final boolean dense )
	{
		if( size < 0 )
			throw new IllegalArgumentException( "Negative size: " + size );
		this.size = size;
		this.dense = dense;
		allocate( dense ? size : cInitialCapacity );
	}

	/**
	 * Replaces the value storage with an empty one of the given capacity.
	 */
	protected abstract void allocateValues( int capacity );

	/**
	 * The value storage, handed back to moveValue after a reallocation.
	 */
	protected abstract Object values();

	/**
	 * Copies the value at fromSlot of the storage from into toSlot of the current storage.
	 */
	protected abstract void moveValue( Object from, int fromSlot, int toSlot );

	/**
	 * Resets the value at slot, so that it holds no reference.
	 */
	protected abstract void clearValue( int slot );

	/**
	 * Sets element toIndex of destination to element fromIndex of this array.
	 */
	protected abstract void copyElement( int fromIndex, AbstractSparseArray<X> destination, int toIndex );

	private void allocate( final int capacity )
	{
		keys = new int[capacity];
		Arrays.fill( keys, -1 );
		count = 0;
		allocateValues( capacity );
	}

	private int home( final int index )
	{
		return ( index * cFactor ) & ( keys.length - 1 );
	}

	/**
	 * The slot holding index, or the free slot where it would go.
	 */
	protected final int slot( final int index )
	{
		if( index < 0 || index >= size )
			throw new ArrayIndexOutOfBoundsException( index );
		if( dense )
			return index;
		int slot = home( index );
		int key;
		while( ( key = keys[slot] ) != -1 && key != index )
			slot = ( slot + 1 ) & ( keys.length - 1 );
		return slot;
	}

	protected final boolean holds( final int slot )
	{
		return keys[slot] != -1;
	}

	/**
	 * Takes the free slot found for index, growing the table past three quarters full; returns the
	 * slot to write the value to.
	 */
	protected final int claim( final int index, int slot )
	{
		if( !dense && ( count + 1 ) * 4 > keys.length * 3 )
		{
			final int[] oldKeys = keys;
			final Object oldValues = values();
			allocate( keys.length * 2 );
			for( int ct = 0; ct < oldKeys.length; ct++ )
			{
				if( oldKeys[ct] != -1 )
				{
					final int to = slot( oldKeys[ct] );
					keys[to] = oldKeys[ct];
					moveValue( oldValues, ct, to );
					count++;
				}
			}
			slot = slot( index );
		}
		keys[slot] = index;
		count++;
		return slot;
	}

	/**
	 * Empties slot, shifting back the entries probed past it so each stays reachable from its home.
	 */
	protected final void release( int slot )
	{
		count--;
		if( !dense )
		{
			final int mask = keys.length - 1;
			int next = ( slot + 1 ) & mask;
			while( keys[next] != -1 )
			{
				final int home = home( keys[next] );
				// The entry moves into the hole unless its home lies cyclically in (slot, next].
				if( slot <= next ? ( home <= slot || home > next ) : ( home <= slot && home > next ) )
				{
					keys[slot] = keys[next];
					moveValue( values(), next, slot );
					slot = next;
				}
				next = ( next + 1 ) & mask;
			}
		}
		keys[slot] = -1;
		clearValue( slot );
	}

	/**
	 * Drops every held element, so all read as the compressed value.
	 */
	protected final void clear()
	{
		allocate( dense ? size : cInitialCapacity );
	}

	/**
	 * Changes the size, dropping the elements at or past it.
	 */
	protected final void resize( final int newSize )
	{
		final int[] oldKeys = keys;
		final Object oldValues = values();
		size = newSize;
		allocate( dense ? newSize : Math.max( cInitialCapacity, Integer.highestOneBit( Math.max( 1, count ) ) * 2 ) );
		for( int ct = 0; ct < oldKeys.length; ct++ )
		{
			final int index = oldKeys[ct];
			if( index != -1 && index < newSize )
			{
				final int to = claim( index, slot( index ) );
				moveValue( oldValues, ct, to );
			}
		}
	}

	public int getSize()
	{
		return size;
	}

	public int getNonCompressedCount()
	{
		return count;
	}

	public double getCompression()
	{
		return size == 0 ? 1 : (double) ( size - count ) / size;
	}

	public double getCollisionFactor()
	{
		if( dense )
			return 0;
		int collisions = 0;
		for( int ct = 0; ct < keys.length; ct++ )
		{
			if( keys[ct] != -1 && home( keys[ct] ) != ct )
				collisions++;
		}
		return (double) collisions / keys.length;
	}

	public void copyTo( final int offset, final XSparseArray<X> destination, final int destinationOffset, final int count )
	{
		final AbstractSparseArray<X> target = (AbstractSparseArray<X>) destination;
		if( target == this && destinationOffset > offset )
		{
			for( int ct = count - 1; ct >= 0; ct-- )
				copyElement( offset + ct, target, destinationOffset + ct );
		}
		else
		{
			for( int ct = 0; ct < count; ct++ )
				copyElement( offset + ct, target, destinationOffset + ct );
		}
	}
}
