package com.dornelix.oauth.sdk.api;

import java.util.Map;

/**
 * A call to a service that needs an access token. perform may run on another thread than the one
 * that asked for it, when the user had to sign in first.
 */
public interface ServiceAPIRequest
{
	/**
	 * Makes the call.
	 *
	 * @param authHeaderValue the Authorization header's value ("Bearer " and the token)
	 * @param accessToken the token itself
	 * @param token the fields of the token response (access_token, refresh_token, scope ...)
	 */
	void perform( String authHeaderValue, String accessToken, Map<String, Object> token );

	/**
	 * Getting a token failed (AuthorizationException, IOException), or perform threw.
	 */
	void handleError( Exception e );

	/**
	 * Whether the request has its result, so that a sign-in still waiting for it can stop.
	 */
	default boolean isDone()
	{
		return false;
	}

	/**
	 * Gives the request up (its time ran out).
	 */
	default void cancel()
	{
	}
}
