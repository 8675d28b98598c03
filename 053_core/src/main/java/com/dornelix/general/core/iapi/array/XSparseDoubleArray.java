/*
 * Declares the double sparse array, whose factory always uses 0 as the compressed value; it offers
 * no bitwise updates.
 */
package com.dornelix.general.core.iapi.array;

public interface XSparseDoubleArray extends XSparseArray<double[]>
{
	final class Factory
	{
		public XSparseDoubleArray create( final int size )
		{
			return new SparseDoubleArray( size, 0D );
		}
	}

	Factory cFactory = new Factory();

	double get( int index );

	void set( int index, double value );

	void fill( int offset, int count, double value );

	boolean isFilled( int offset, int count, double value );
}
