package com.dornelix.oauth.sdk.api;

/**
 * The authorization failed: the user denied it, the server refused a code or token, or no
 * sign-in answer came.
 */
public class AuthorizationException extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	public AuthorizationException( final String message )
	{
		super( message );
	}
}
