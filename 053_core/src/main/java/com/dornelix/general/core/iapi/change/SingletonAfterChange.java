package com.dornelix.general.core.iapi.change;

import java.util.Arrays;

/**
 * An insignificant {@link AfterChange} that a transaction holds only once: a second one of the same
 * class with equal values is dropped.
 */
public abstract class SingletonAfterChange extends AfterChange
{
	/**
	 * Posts op; the op itself is the key unless values are given.
	 */
	public static void post( final Runnable op )
	{
		post( op, false );
	}

	public static void post( final Runnable op, final boolean significant, final Object... values )
	{
		new SingletonAfterChange( significant, values.length == 0 ? new Object[] { op } : values )
		{
			@Override
			protected void singleAfter()
			{
				op.run();
			}
		}.post();
	}

	private final Object[] values;

	public SingletonAfterChange( final Object... values )
	{
		this( false, values );
	}

	private SingletonAfterChange( final boolean significant, final Object[] values )
	{
		super( significant );
		this.values = values;
	}

	protected abstract void singleAfter();

	@Override
	public final void after()
	{
		singleAfter();
	}

	/**
	 * @return true if other stands for the same action
	 */
	public boolean isSame( final SingletonAfterChange other )
	{
		return other.getClass() == getClass() && Arrays.equals( other.values, values );
	}
}
