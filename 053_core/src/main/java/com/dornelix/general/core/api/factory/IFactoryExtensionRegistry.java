package com.dornelix.general.core.api.factory;

/**
 * A factory registry that also holds the factories contributed to an extension point.
 */
public interface IFactoryExtensionRegistry<T> extends IFactoryRegistry<T>
{
}
