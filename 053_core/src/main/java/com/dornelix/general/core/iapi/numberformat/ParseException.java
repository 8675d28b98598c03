package com.dornelix.general.core.iapi.numberformat;

/**
 * Text that does not read as a value.
 */
public class ParseException extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	public ParseException()
	{
	}

	public ParseException( final String inMessage )
	{
		super( inMessage );
	}
}
