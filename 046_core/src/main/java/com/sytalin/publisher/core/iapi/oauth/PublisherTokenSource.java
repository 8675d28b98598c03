/*
 * Adapts OAuthClient to the AccessTokenSource callbacks. Each getAccessToken call builds a fresh
 * OAuthClient for the given provider over this instance's own storage and runs a request whose
 * only job is to hand the token back. Success passes the raw token and its map to receiveToken,
 * and failures go to onError.
 */
package com.sytalin.publisher.core.iapi.oauth;

import com.dornelix.oauth.sdk.api.AccessTokenSource;
import com.dornelix.oauth.sdk.api.AuthorizationNeededException;
import com.dornelix.oauth.sdk.api.OAuthProvider;
import com.dornelix.oauth.sdk.api.ServiceAPIRequest;
import com.dornelix.oauth.sdk.api.TokenStorage;
import com.dornelix.oauth.sdk.iapi.DefaultTokenRequestFactory;
import com.dornelix.oauth.sdk.iapi.OAuthClient;

import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

/**
 * {@link AccessTokenSource} interface implementation that can obtain access tokens from a (remote)
 * service in a way which supports the {@link OAuthClient} use cases.
 *
 */
public class PublisherTokenSource implements AccessTokenSource
{
    /**
     * Created once per source instance and shared by every OAuthClient that instance builds.
     */
    private final TokenStorage tokenStorage;

    public PublisherTokenSource()
    {
        tokenStorage = new ModelerTokenStorage();
    }

    private OAuthClient createClient(OAuthProvider provider)
    {
        return new OAuthClient(provider, new DefaultTokenRequestFactory(), tokenStorage);
    }

    @Override
    public void getAccessToken(OAuthProvider provider,
            BiConsumer<String, Map<String, Object>> receiveToken,
            Consumer<Exception> onError, boolean forceRefresh) throws AuthorizationNeededException
    {
        OAuthClient oauthClient = createClient(provider);
        // forceRefresh is passed straight through to performApiRequest; authHeaderValue goes
        // unused, and only the raw token and its map reach the caller.
        oauthClient.performApiRequest( new ServiceAPIRequest()
        {
            @Override
            public void perform(String authHeaderValue, String rawToken, Map<String, Object> token)
            {
                receiveToken.accept(rawToken, token);
            }

            // Hands failures to the caller's onError rather than throwing them.
            public void handleError(Exception e)
            {
                onError.accept(e);
            }
        }, forceRefresh);
    }
}
