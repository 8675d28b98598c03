package com.dornelix.general.core.api.factory;

/**
 * A factory that makes one shared instance.
 */
public interface XSingletonFactory<T> extends IFactory<T>
{
	public T getInstance();
}
