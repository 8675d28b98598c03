package com.dornelix.general.core.iapi.change;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;

import com.dornelix.general.core.api.change.Change;

/**
 * Helpers of the change collections: cloning elements through their public clone method, and
 * recording a step already made.
 */
final class ChangeSupport
{
	private ChangeSupport()
	{
	}

	@SuppressWarnings( "unchecked" )
	static <T> T deepCopy( final T value )
	{
		if (!(value instanceof Cloneable))
			return value;
		if (value.getClass().isArray())
		{
			final int length = Array.getLength( value );
			final Object copy = Array.newInstance( value.getClass().getComponentType(), length );
			System.arraycopy( value, 0, copy, 0, length );
			return (T) copy;
		}
		try
		{
			return (T) value.getClass().getMethod( "clone" ).invoke( value );
		}
		catch (InvocationTargetException e)
		{
			throw new IllegalStateException( e.getCause() );
		}
		catch (ReflectiveOperationException e)
		{
			throw new IllegalStateException( "Cannot clone " + value.getClass().getName(), e );
		}
	}

	/**
	 * Records a step that is already made: redo and undo replay it.
	 */
	static void postDone( final Runnable redo, final Runnable undo )
	{
		new Change()
		{
			@Override
			public void firstDo()
			{
			}

			@Override
			public void redo()
			{
				redo.run();
			}

			@Override
			public void undo()
			{
				undo.run();
			}
		}.post();
	}
}
