package com.dornelix.general.core.api;

/**
 * A base class whose clone() is public and throws no checked exception.
 */
public abstract class AbstractCloneable implements Cloneable
{
	@Override
	public Object clone()
	{
		try
		{
			return super.clone();
		}
		catch( final CloneNotSupportedException e )
		{
			throw new IllegalStateException( e );
		}
	}
}
