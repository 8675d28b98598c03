package com.dornelix.general.core.iapi.collection;

/**
 * Turns one value into another, for CollectionUtilities.convertToList and its kin.
 */
@FunctionalInterface
public interface Converter<F, T> extends ThrowingConverter<F, T, RuntimeException>
{
	@Override
	public T convert( F value );
}
