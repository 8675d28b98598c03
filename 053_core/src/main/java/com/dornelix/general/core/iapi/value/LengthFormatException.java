package com.dornelix.general.core.iapi.value;

/**
 * Text that is not a length.
 */
public class LengthFormatException extends Exception
{
	private static final long serialVersionUID = 1L;

	public LengthFormatException( final String message )
	{
		super( message );
	}
}
