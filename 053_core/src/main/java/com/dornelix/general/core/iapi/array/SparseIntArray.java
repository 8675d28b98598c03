/*
 * Holds a fixed-size int array in which elements equal to the compressed value need no slot. set
 * claims a slot for any other value and releases it when the element returns to the compressed
 * value. get falls back to the compressed value for indexes that have no slot.
 */
package com.dornelix.general.core.iapi.array;

final class SparseIntArray extends AbstractSparseArray<int[]> implements XSparseIntArray
{
	private int compressed;
	private int[] values;

	SparseIntArray( final int size, final int compressedValue, final boolean sparse )
	{
		// The base class receives the inverse of sparse, the flag the factory describes as giving
		// every element its own slot.
		super( size, !sparse );
		compressed = compressedValue;
	}

	@Override
	protected void allocateValues( final int capacity )
	{
		values = new int[capacity];
	}

	@Override
	protected Object values()
	{
		return values;
	}

	@Override
	protected void moveValue( final Object from, final int fromSlot, final int toSlot )
	{
		values[toSlot] = ( (int[]) from )[fromSlot];
	}

	@Override
	protected void clearValue( final int slot )
	{
		values[slot] = 0;
	}

	@Override
	protected void copyElement( final int fromIndex, final AbstractSparseArray<int[]> destination, final int toIndex )
	{
		( (SparseIntArray) destination ).set( toIndex, get( fromIndex ) );
	}

	public int get( final int index )
	{
		final int slot = slot( index );
		return holds( slot ) ? values[slot] : compressed;
	}

	public void set( final int index, final int value )
	{
		int slot = slot( index );
		if( value == compressed )
		{
			if( holds( slot ) )
				release( slot );
		}
		else
		{
			if( !holds( slot ) )
				slot = claim( index, slot );
			values[slot] = value;
		}
	}

	public void and( final int index, final int value )
	{
		set( index, get( index ) & value );
	}

	public void fill( final int offset, final int count, final int value )
	{
		if( offset == 0 && count == getSize() )
		{
			clear();
			compressed = value;
		}
		else
		{
			for( int ct = offset; ct < offset + count; ct++ )
				set( ct, value );
		}
	}

	public boolean isFilled( final int offset, final int count, final int value )
	{
		// Example: compressed 5 with no held elements makes isFilled(offset, count, 5) true for
		// any range. Otherwise each element in the range is compared, and a count of 0 gives true.
		if( value == compressed && getNonCompressedCount() == 0 )
			return true;
		for( int ct = offset; ct < offset + count; ct++ )
		{
			if( get( ct ) != value )
				return false;
		}
		return true;
	}
}
