/*
 * Stores a fixed-size byte array in which only elements differing from the compressed value take a
 * slot in values. Slot lookup, claiming and releasing come from AbstractSparseArray, which calls
 * back into allocateValues, moveValue and clearValue to manage the backing array. Every write goes
 * through set, so the bitwise helpers and fill keep the array sparse with no extra bookkeeping.
 */
package com.dornelix.general.core.iapi.array;

final class SparseByteArray extends AbstractSparseArray<byte[]> implements XSparseByteArray
{
	private byte compressed;
	private byte[] values;

	SparseByteArray( final int size, final byte compressedValue )
	{
		super( size, false );
		compressed = compressedValue;
	}

	@Override
	protected void allocateValues( final int capacity )
	{
		values = new byte[capacity];
	}

	@Override
	protected Object values()
	{
		return values;
	}

	@Override
	protected void moveValue( final Object from, final int fromSlot, final int toSlot )
	{
		values[toSlot] = ( (byte[]) from )[fromSlot];
	}

	@Override
	protected void clearValue( final int slot )
	{
		values[slot] = 0;
	}

	@Override
	protected void copyElement( final int fromIndex, final AbstractSparseArray<byte[]> destination, final int toIndex )
	{
		( (SparseByteArray) destination ).set( toIndex, get( fromIndex ) );
	}

	public byte get( final int index )
	{
		final int slot = slot( index );
		// An index without a slot reads as the compressed value.
		return holds( slot ) ? values[slot] : compressed;
	}

	public void set( final int index, final byte value )
	{
		int slot = slot( index );
		// Writing the compressed value frees the slot instead of storing it, so set never leaves a
		// slot holding the compressed value.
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

	public void and( final int index, final byte value )
	{
		set( index, (byte) ( get( index ) & value ) );
	}

	public void or( final int index, final byte value )
	{
		set( index, (byte) ( get( index ) | value ) );
	}

	/**
	 * Example: element 0x0F, andValue 0x3C and orValue 0x40 give (0x0F & 0x3C) | 0x40 = 0x4C.
	 */
	public void andor( final int index, final byte andValue, final byte orValue )
	{
		set( index, (byte) ( ( get( index ) & andValue ) | orValue ) );
	}

	public void fill( final int offset, final int count, final byte value )
	{
		// Covering the whole array swaps the compressed value after clear instead of setting each
		// element.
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

	public boolean isFilled( final int offset, final int count, final byte value )
	{
		if( value == compressed && getNonCompressedCount() == 0 )
			return true;
		for( int ct = offset; ct < offset + count; ct++ )
		{
			if( get( ct ) != value )
				return false;
		}
		return true;
	}

	public byte getCompressedValue()
	{
		return compressed;
	}
}
