package com.dornelix.general.core.iapi.collection;

/**
 * A converter whose conversion may throw a checked exception, which the collection utilities pass
 * on to their caller.
 */
@FunctionalInterface
public interface ThrowingConverter<F, T, E extends Exception>
{
	public T convert( F value ) throws E;
}
