/*
 * An unchecked exception whose constructors only forward an optional message and cause to
 * RuntimeException, adding no fields.
 */
package com.dornelix.general.core.api;

public class SubxHandledException extends RuntimeException
{
	public SubxHandledException()
	{
	}

	public SubxHandledException( final String message )
	{
		super( message );
	}

	public SubxHandledException( final Throwable cause )
	{
		super( cause );
	}

	public SubxHandledException( final String message, final Throwable cause )
	{
		super( message, cause );
	}
}
