package com.dornelix.general.data.core.api.auth;

import java.io.IOException;

/**
 * The credentials were missing or refused: a failure of the read or connection that needed them.
 */
public class AuthenticationException extends IOException
{
	private static final long serialVersionUID = 1L;

	public AuthenticationException( final String message )
	{
		super( message );
	}
}
