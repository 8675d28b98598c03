package com.dornelix.general.core.iapi.array;

/**
 * A sparse array of references whose compressed value is null.
 */
public interface XSparseObjectArray<E> extends XSparseArray<Object[]>
{
	final class Factory
	{
		public <E> XSparseObjectArray<E> create( final int size )
		{
			return new SparseObjectArray<E>( size );
		}
	}

	Factory cFactory = new Factory();

	E get( int index );

	void set( int index, E value );

	/**
	 * Changes the size, dropping the elements past a smaller size; returns the resized array.
	 */
	XSparseObjectArray<E> realloc( int size );
}
