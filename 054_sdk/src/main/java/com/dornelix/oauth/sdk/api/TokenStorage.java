package com.dornelix.oauth.sdk.api;

import java.util.Map;

/**
 * Keeps the tokens of each realm: the fields of the last token response, with "expires_at" (the
 * expiry in milliseconds since 1970) when the server told the lifetime.
 */
public interface TokenStorage
{
	/**
	 * The realm's tokens, or null when there are none.
	 */
	Map<String, Object> getTokens( String realm );

	void storeTokens( String realm, Map<String, Object> tokens );

	void clearTokens( String realm );
}
