package com.dornelix.general.core.api.permission;

import com.dornelix.general.core.api.OperationInvalidException;

/**
 * Thrown when the current session may not do something: a refused operation, which the program
 * tells the user of.
 */
public class PermissionException extends OperationInvalidException
{
	private static final long serialVersionUID = 1L;

	public PermissionException( final String message )
	{
		super( message );
	}
}
