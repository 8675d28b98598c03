package com.dornelix.general.core.iapi.array;

public interface XSparseIntArray extends XSparseArray<int[]>, XIntArray
{
	final class Factory
	{
		public XSparseIntArray create( final int size )
		{
			return create( size, 0 );
		}

		public XSparseIntArray create( final int size, final int compressedValue )
		{
			return create( size, compressedValue, true );
		}

		/**
		 * With sparse false every element gets its own slot, for arrays that few elements leave at
		 * the compressed value.
		 */
		public XSparseIntArray create( final int size, final int compressedValue, final boolean sparse )
		{
			return new SparseIntArray( size, compressedValue, sparse );
		}
	}

	Factory cFactory = new Factory();

	void fill( int offset, int count, int value );

	boolean isFilled( int offset, int count, int value );
}
