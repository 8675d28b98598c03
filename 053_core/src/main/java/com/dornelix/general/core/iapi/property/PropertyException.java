package com.dornelix.general.core.iapi.property;

/**
 * A property could not be read or written: the target lacks it, or its accessor failed.
 */
public class PropertyException extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	public PropertyException( final String message )
	{
		super( message );
	}

	public PropertyException( final String message, final Throwable cause )
	{
		super( message, cause );
	}
}
