package com.dornelix.oauth.sdk.api;

/**
 * The user must sign in, and it cannot be done here: no web browser to sign in with, or no token
 * source for the provider's realm type.
 */
public class AuthorizationNeededException extends AuthorizationException
{
	private static final long serialVersionUID = 1L;

	public AuthorizationNeededException( final String message )
	{
		super( message );
	}
}
