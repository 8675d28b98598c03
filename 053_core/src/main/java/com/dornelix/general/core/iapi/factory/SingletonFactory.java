package com.dornelix.general.core.iapi.factory;

import com.dornelix.general.core.api.factory.XSingletonFactory;

/**
 * Makes one instance of the implementation class on first use and hands it out from then on.
 */
public class SingletonFactory<T> extends GenericFactory<T> implements XSingletonFactory<T>
{
	private final Class<T> producedType;
	private T instance;

	public SingletonFactory( final String id, final Class<? extends T> implementation, final Class<T> producedType )
	{
		super( id, implementation );
		this.producedType = producedType;
	}

	public synchronized T getInstance()
	{
		if( instance == null )
			instance = super.create();
		return instance;
	}

	@Override
	public T create()
	{
		return getInstance();
	}

	@Override
	public boolean created( final Object object )
	{
		return object != null && object == instance;
	}

	@Override
	public Class<T> getProducedType()
	{
		return producedType;
	}
}
