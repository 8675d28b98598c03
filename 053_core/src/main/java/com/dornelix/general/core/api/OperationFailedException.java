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

	public OperationFailedException( final String message, final Throwable cause )
	{
		super( message, cause );
	}
}
