/*
 * An unchecked exception for a cancelled operation; its four constructors pass a message, a cause,
 * both or neither to RuntimeException.
 */
package com.dornelix.general.core.api;

public class OperationCanceledException extends RuntimeException
{
	public OperationCanceledException()
	{
	}

	public OperationCanceledException( final String message )
	{
		super( message );
	}

	public OperationCanceledException( final Throwable cause )
	{
		super( cause );
	}

	public OperationCanceledException( final String message, final Throwable cause )
	{
		super( message, cause );
	}
}
