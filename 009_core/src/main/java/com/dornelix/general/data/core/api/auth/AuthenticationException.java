package com.dornelix.general.data.core.api.auth;

/**
 * The credentials were missing or refused.
 */
public class AuthenticationException extends Exception
{
	private static final long serialVersionUID = 1L;

	public AuthenticationException( final String message )
	{
		super( message );
	}
}
