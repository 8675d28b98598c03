package com.dornelix.general.core.api.adaptable;

import java.util.Set;

/**
 * Adapts to the interfaces its class implements and to those the registered adapters offer for
 * it.
 */
public class SubxAdaptableObject implements IAdaptable
{
	@Override
	public <T> T getInterface( final Class<T> type )
	{
		return AdaptableUtilities.defaultGetInterface( this, type );
	}

	@Override
	public Set<Class<?>> getAllInterfaces()
	{
		return AdaptableUtilities.defaultGetAllInterfaces( this );
	}
}
