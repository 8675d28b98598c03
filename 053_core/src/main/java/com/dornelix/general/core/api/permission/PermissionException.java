package com.dornelix.general.core.api.permission;

/**
 * Thrown when the current session may not do something.
 */
public class PermissionException extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	public PermissionException( final String message )
	{
		super( message );
	}
}
