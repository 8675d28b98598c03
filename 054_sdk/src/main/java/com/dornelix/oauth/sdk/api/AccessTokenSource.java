package com.dornelix.oauth.sdk.api;

import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

/**
 * Hands out access tokens for a provider. A source may answer at once or later on another thread
 * (when the user must sign in first), so results come through the callbacks.
 */
public interface AccessTokenSource
{
	/**
	 * Gets a token for the provider and passes it, with the token response's fields, to
	 * receiveToken; failures go to onError. forceRefresh asks for a fresh token even when the
	 * stored one looks valid (the service refused it).
	 *
	 * @throws AuthorizationNeededException when this source cannot get tokens for the provider
	 */
	void getAccessToken( OAuthProvider provider, BiConsumer<String, Map<String, Object>> receiveToken, Consumer<Exception> onError,
		boolean forceRefresh ) throws AuthorizationNeededException;
}
