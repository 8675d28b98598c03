package com.dornelix.general.core.api.change;

import java.util.function.Consumer;

/**
 * Sets a value: redo sets the new value, undo the old one. Subclasses override
 * {@link #set(Object)}, or a setter is given.
 */
public class ValueChange<T> extends Change
{
	public static <T> void post( final T oldValue, final T newValue, final Consumer<? super T> setter )
	{
		new ValueChange<T>( oldValue, newValue, setter ).post();
	}

	protected final T oldValue;
	protected final T newValue;
	private final Consumer<? super T> setter;

	public ValueChange( final T oldValue, final T newValue )
	{
		this( oldValue, newValue, null );
	}

	public ValueChange( final T oldValue, final T newValue, final Consumer<? super T> setter )
	{
		this.oldValue = oldValue;
		this.newValue = newValue;
		this.setter = setter;
	}

	protected void set( final T value )
	{
		if (setter != null)
			setter.accept( value );
	}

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
