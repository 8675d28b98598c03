/*
 * Keeps a fixed-size double array sparse in the same way as the byte variant. Only elements that
 * differ from the compressed value are held in values, and a slot is released when set brings an
 * element back to that value. Equality is tested bit for bit through same, not with ==.
 */
package com.dornelix.general.core.iapi.array;

final class SparseDoubleArray extends AbstractSparseArray<double[]> implements XSparseDoubleArray
{
	private double compressed;
	private double[] values;

	SparseDoubleArray( final int size, final double compressedValue )
	{
		super( size, false );
		compressed = compressedValue;
	}

	@Override
	protected void allocateValues( final int capacity )
	{
		values = new double[capacity];
	}

	@Override
	protected Object values()
	{
		return values;
	}

	@Override
	protected void moveValue( final Object from, final int fromSlot, final int toSlot )
	{
		values[toSlot] = ( (double[]) from )[fromSlot];
	}

	@Override
	protected void clearValue( final int slot )
	{
		values[slot] = 0;
	}

	@Override
	protected void copyElement( final int fromIndex, final AbstractSparseArray<double[]> destination, final int toIndex )
	{
		( (SparseDoubleArray) destination ).set( toIndex, get( fromIndex ) );
	}

	/**
	 * Compares bit patterns, so any two NaNs count as equal and NaN can serve as the compressed
	 * value. 0.0 and -0.0 differ, so writing -0.0 into an array compressed at 0.0 takes a slot.
	 */
	private static boolean same( final double a, final double b )
	{
		return Double.doubleToLongBits( a ) == Double.doubleToLongBits( b );
	}

	public double get( final int index )
	{
		final int slot = slot( index );
		return holds( slot ) ? values[slot] : compressed;
	}

	public void set( final int index, final double value )
	{
		int slot = slot( index );
		if( same( value, compressed ) )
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

	public void fill( final int offset, final int count, final double value )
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

	public boolean isFilled( final int offset, final int count, final double value )
	{
		// With no held elements and value bitwise equal to the compressed value, every element
		// reads as value, so the range scan is skipped.
		if( same( value, compressed ) && getNonCompressedCount() == 0 )
			return true;
		for( int ct = offset; ct < offset + count; ct++ )
		{
			if( !same( get( ct ), value ) )
				return false;
		}
		return true;
	}
}
