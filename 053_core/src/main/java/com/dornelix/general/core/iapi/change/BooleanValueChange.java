/*
 * Records a boolean assignment as an undoable step: redo passes the new value to set and undo
 * passes the old one. The static post wraps a Consumer, so callers need not subclass.
 */
package com.dornelix.general.core.iapi.change;

import java.util.function.Consumer;

import com.dornelix.general.core.api.change.Change;

/**
 * Sets a boolean: redo sets the new value, undo the old one.
 */
public abstract class BooleanValueChange extends Change
{
	public static void post( final boolean oldValue, final boolean newValue, final Consumer<Boolean> setter )
	{
		new BooleanValueChange( oldValue, newValue )
		{
			@Override
			protected void set( final boolean value )
			{
				// The primitive is boxed for the Consumer, so the setter receives exactly the
				// value that redo or undo chooses.
				setter.accept( Boolean.valueOf( value ) );
			}
		}.post();
	}

	private final boolean oldValue;
	private final boolean newValue;

	public BooleanValueChange( final boolean oldValue, final boolean newValue )
	{
		this.oldValue = oldValue;
		this.newValue = newValue;
	}

	protected abstract void set( boolean value );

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
