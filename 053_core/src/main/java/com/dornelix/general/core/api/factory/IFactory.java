package com.dornelix.general.core.api.factory;

public interface IFactory<T>
{
	public T create();

	/**
	 * Whether the object is one this factory makes.
	 */
	public boolean created( Object object );

	public Class<? extends T> getProducedType();

	public String getLabel();
}
