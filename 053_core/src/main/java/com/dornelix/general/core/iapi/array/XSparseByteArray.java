package com.dornelix.general.core.iapi.array;

public interface XSparseByteArray extends XSparseArray<byte[]>
{
	final class Factory
	{
		public XSparseByteArray create( final int size )
		{
			return create( size, (byte) 0 );
		}

		public XSparseByteArray create( final int size, final byte compressedValue )
		{
			return new SparseByteArray( size, compressedValue );
		}
	}

	Factory cFactory = new Factory();

	byte get( int index );

	void set( int index, byte value );

	void and( int index, byte value );

	void or( int index, byte value );

	/**
	 * Sets the element to (element AND andValue) OR orValue.
	 */
	void andor( int index, byte andValue, byte orValue );

	/**
	 * Sets count elements from offset. Filling the whole array makes value the compressed value.
	 */
	void fill( int offset, int count, byte value );

	boolean isFilled( int offset, int count, byte value );

	byte getCompressedValue();
}
