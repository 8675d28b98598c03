package com.dornelix.general.core.api.adaptable;

import java.util.Collections;
import java.util.Set;

/**
 * An object that can be asked for other interfaces it supports or can be adapted to.
 */
public interface IAdaptable
{
	/** Adapts to nothing. */
	public static final IAdaptable cNullAdaptable = new IAdaptable()
	{
		@Override
		public <T> T getInterface( final Class<T> type )
		{
			return null;
		}

		@Override
		public Set<Class<?>> getAllInterfaces()
		{
			return Collections.emptySet();
		}
	};

	/**
	 * This object seen as type, or null when it cannot be: by default the object itself when it
	 * is a type, else what a registered adapter makes of it.
	 */
	public default <T> T getInterface( final Class<T> type )
	{
		return AdaptableUtilities.defaultGetInterface( this, type );
	}

	/**
	 * The interfaces getInterface can give, as a new set.
	 */
	public default Set<Class<?>> getAllInterfaces()
	{
		return AdaptableUtilities.defaultGetAllInterfaces( this );
	}
}
