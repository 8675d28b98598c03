/*
 * An unchecked exception for an invalid operation; the constructors hand any message and cause
 * straight to RuntimeException and keep no state.
 */
package com.dornelix.general.core.api;

public class OperationInvalidException extends RuntimeException
{
	public OperationInvalidException()
	{
	}

	public OperationInvalidException( final String message )
	{
		super( message );
	}

	public OperationInvalidException( final Throwable cause )
	{
		super( cause );
	}

	public OperationInvalidException( final String message, final Throwable cause )
	{
		super( message, cause );
	}
}
