package com.dornelix.general.core.iapi.converter;

/**
 * Converts values both ways between a model type F and a presentation type T.
 */
public abstract class AbstractConverter<F, T>
{
	public abstract T convertTo( F from );

	public abstract F convertFrom( T to );
}
