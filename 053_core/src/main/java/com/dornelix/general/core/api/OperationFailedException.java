package com.dornelix.general.core.api;

public class OperationFailedException extends RuntimeException
{
	public OperationFailedException()
	{
	}

	public OperationFailedException( final String message )
	{
		super( message );
	}

	public OperationFailedException( final Throwable cause )
	{
		super( cause );
	}

	/**
	 * The title heads the dialog that tells the user; the message is the dialog's text.
	 */
	public OperationFailedException( final String message, final String title )
	{
		super( message );
	}

	public OperationFailedException( final String message, final Throwable cause )
	{
		super( message, cause );
	}
}
