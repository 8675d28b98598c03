package com.dornelix.general.core.api.factory;

import java.util.List;
import java.util.Set;

/**
 * Factories of one produced type, each under an id (the id is what documents store).
 */
public interface IFactoryRegistry<T>
{
	/**
	 * The factory registered under the id, or null.
	 */
	public IFactory<? extends T> getFactory( String id );

	/**
	 * The factory that created the object, or null.
	 */
	public IFactory<? extends T> getFactory( Object created );

	/**
	 * The id of the factory that created the object, or null.
	 */
	public String getFactoryId( Object created );

	public List<IFactory<? extends T>> getFactories();

	public Set<String> getFactoryIds();

	public Class<T> getProducedType();
}
