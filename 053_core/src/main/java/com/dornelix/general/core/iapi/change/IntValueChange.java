/*
 * Records an int assignment as an undoable step: redo passes the new value to set and undo passes
 * the old one. post wraps an IntConsumer in an anonymous subclass and posts it.
 */
package com.dornelix.general.core.iapi.change;

import java.util.function.IntConsumer;

import com.dornelix.general.core.api.change.Change;

/**
 * Sets an int: redo sets the new value, undo the old one.
 */
public abstract class IntValueChange extends Change
{
	/**
	 * oldValue should be the value before the change, since undo writes it back exactly as given.
	 */
	public static void post( final int oldValue, final int newValue, final IntConsumer setter )
	{
		new IntValueChange( oldValue, newValue )
		{
			@Override
			protected void set( final int value )
			{
				setter.accept( value );
			}
		}.post();
	}

	private final int oldValue;
	private final int newValue;

	public IntValueChange( final int oldValue, final int newValue )
	{
		this.oldValue = oldValue;
		this.newValue = newValue;
	}

	protected abstract void set( int value );

	@Override
	public void redo()
	{
		set( newValue );
	}

	@Override
	public void undo()
	{
		set( oldValue );
	}
}
