/*
 * Stores references sparsely with null as the compressed value: only non-null elements occupy a
 * slot, and setting null releases it. realloc resizes the same instance through the base class and
 * returns it.
 */
package com.dornelix.general.core.iapi.array;

final class SparseObjectArray<E> extends AbstractSparseArray<Object[]> implements XSparseObjectArray<E>
{
	private Object[] values;

	SparseObjectArray( final int size )
	{
		super( size, false );
	}

	@Override
	protected void allocateValues( final int capacity )
	{
		values = new Object[capacity];
	}

	@Override
	protected Object values()
	{
		return values;
	}

	@Override
	protected void moveValue( final Object from, final int fromSlot, final int toSlot )
	{
		values[toSlot] = ( (Object[]) from )[fromSlot];
	}

	@Override
	protected void clearValue( final int slot )
	{
		// Nulling a released slot means the backing array no longer refers to the removed object.
		values[slot] = null;
	}

	/**
	 * Copying goes through get and set, so a null source element releases the destination's slot
	 * rather than storing null.
	 */
	@Override
	protected void copyElement( final int fromIndex, final AbstractSparseArray<Object[]> destination, final int toIndex )
	{
		( (SparseObjectArray<Object>) destination ).set( toIndex, get( fromIndex ) );
	}

	@SuppressWarnings( "unchecked" )
	public E get( final int index )
	{
		final int slot = slot( index );
		return holds( slot ) ? (E) values[slot] : null;
	}

	public void set( final int index, final E value )
	{
		int slot = slot( index );
		if( value == null )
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

	public XSparseObjectArray<E> realloc( final int size )
	{
		resize( size );
		return this;
	}
}
