/*
 * Builds the OAuth 2.0 settings for a publisher server from its base URL and asks that server
 * whether it accepts OAuth at all. initOauthRealm hooks PublisherTokenSource into the global token
 * source under the "qloud" realm type, and createProvider assembles the client id, realm and
 * endpoints for that type. isOAuthSupported probes each base URL once with an unauthenticated GET
 * and caches the answer under a shared lock. Token checks and logout work on the static storage,
 * keyed by the realm that getRealm derives.
 */
package com.sytalin.publisher.core.iapi.oauth;

import com.sytalin.publisher.core.iapi.PublisherUtil;
import com.dornelix.general.core.iapi.logging.StaticLoggerFactory;
import com.dornelix.oauth.sdk.api.AccessTokenSource;
import com.dornelix.oauth.sdk.api.OAuth;
import com.dornelix.oauth.sdk.api.OAuthProvider;
import com.dornelix.oauth.sdk.api.Utilities;
import com.dornelix.oauth.sdk.iapi.AppUriCallbackSupport;
import com.dornelix.oauth.sdk.iapi.OAuthClient;
import com.dornelix.oauth.sdk.iapi.desktop.DesktopTokenSource;

import java.io.IOException;
import java.net.URI;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.hc.client5.http.classic.methods.HttpGet;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.core5.http.Header;
import org.apache.hc.core5.http.HttpStatus;
import org.apache.hc.core5.http.io.HttpClientResponseHandler;
import org.slf4j.Logger;

/**
 * Utility methods relating to OAuth 2.0 according to the requirements of publisher
 *
 */
public class PublisherOAuthUtil
{
	/**
	 * Identifier for the Qloud servers in the {@link OAuthProvider}.
	 */
	public static final String QLOUD_REALM = "qloud";

    private static final Logger LOGGER = StaticLoggerFactory.getLogger(PublisherOAuthUtil.class);

    private static final String AUTHZ_ENDPOINT    = "/api/oauth/v2/authorize";
    private static final String TOKEN_ENDPOINT    = "/api/oauth/v2/token";
    private static final String REVOKE_ENDPOINT   = "/api/oauth/v2/token/revoke";

    /** registers the publisher token source for the Qloud realm type */
    public static void initOauthRealm()
    {
        // From here on, OAuthClient writes its log output through this class's logger.
        OAuthClient.setLogger(LOGGER);
        AccessTokenSource source = OAuth.getTokenSource();
        // Any other kind of token source is left as it is, so the realm type is only added for
        // desktop sources.
        if (source instanceof DesktopTokenSource) {
            DesktopTokenSource desktopTokenSource = (DesktopTokenSource) source;
            desktopTokenSource.addRealmType(QLOUD_REALM, new PublisherTokenSource());
        }
    }

    /**
     * The realm is the base URL itself, so tokens are kept per server; createProvider,
     * hasValidToken and logout all derive it through this method.
     */
    protected static String getRealm(String baseUrl)
    {
        return baseUrl;
    }

    private static String readClientId()
    {
        // Falls back to "" when the sytalin.publisher.id system property is not set.
        return System.getProperty("sytalin.publisher.id", ""); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /** for mock test the endpoints may be mocked */
    protected static String getAuthorizationEndpoint(String baseUrl)
    {
        // For example, base "srv" gives "srv/api/oauth/v2/authorize"; the base is used exactly as
        // given.
        return baseUrl + AUTHZ_ENDPOINT;
    }

    /** for mock test the endpoints may be mocked */
    protected static String getTokenEndpoint(String baseUrl)
    {
        return baseUrl + TOKEN_ENDPOINT;
    }

    /**
     * Guards supportsOAuthMap and makes server probes run one at a time.
     */
    private static final Object LOCK = new Object();

    /** to allow mocking */
    protected static ModelerTokenStorage storage = new ModelerTokenStorage();
    /**
     * Holds one probe result per base URL for the life of the class, including false results
     * caused by failed requests; HashMap is not thread safe, so every access goes through LOCK.
     */
    private static final Map<String,Boolean> supportsOAuthMap = new HashMap<>();

	
    public static boolean isOAuthSupported(String baseURL) {
        synchronized(LOCK) {
            // computeIfAbsent calls checkOAuthFeatureEnabled, which takes LOCK again; Java
            // monitors are reentrant, so the same thread does not block itself.
            return supportsOAuthMap.computeIfAbsent(baseURL, PublisherOAuthUtil::checkOAuthFeatureEnabled);
        }
    }

    public static boolean checkOAuthFeatureEnabled(String baseURL)
    {
        synchronized(LOCK) {

            // Stays false if the request throws, so a network failure reads as no OAuth support,
            // and isOAuthSupported then caches that.
            boolean supportsOAuth = false;
            final String featureEndpoint = baseURL + "/api/publish/user";
            try(final CloseableHttpClient client = PublisherUtil.createClient(featureEndpoint)) {
                final HttpGet get = new HttpGet(featureEndpoint);
                // OAuth counts as supported only for a 401 carrying a Bearer challenge; a 200
                // response, or a 401 without that header, gives false.
                supportsOAuth = client.execute(get, (HttpClientResponseHandler<Boolean>) t -> t.getCode() == HttpStatus.SC_UNAUTHORIZED && hasOAuthHeader(t.getHeaders()));
            }
            catch (IOException e) {
                // Only e.toString() is logged, with no stack trace.
                LOGGER.error("Error checking for OAuth which may be expected if Qloud does not support it. Cause: {}", e.toString());
            }
            return supportsOAuth;
        }
    }

	/**
	 * The header name is compared case-insensitively but the "Bearer" prefix case-sensitively; a
	 * null or empty array gives false.
	 */
	public static boolean hasOAuthHeader(Header[] headers) {
		if(headers != null) {
			return Arrays.stream(headers)
				.anyMatch($ -> "WWW-Authenticate".equalsIgnoreCase($.getName()) && $.getValue().startsWith("Bearer"));
		}
		return false;
	}

    public static OAuthProvider createProvider(String baseUrl)
    {
        // Realm and realm type differ here: the realm is the base URL, while the realm type is
        // QLOUD_REALM, the same type under which initOauthRealm registers PublisherTokenSource.
        return new OAuthProvider(readClientId(), getRealm(baseUrl), QLOUD_REALM,
                getAuthorizationEndpoint(baseUrl), getTokenEndpoint(baseUrl),
                baseUrl,
                new String[] { "models:download", "models:publish" },    //$NON-NLS-1$ //$NON-NLS-2$
                AppUriCallbackSupport.INSTANCE);
    }

    public static boolean hasValidToken()
    {
        // Uses whatever base URL PublisherUtil currently reports.
        return hasValidToken(PublisherUtil.getBaseURL());
    }

    public static boolean hasValidToken(String baseUrl)
    {
        // Reads the static storage, which is a separate ModelerTokenStorage instance from the one
        // each PublisherTokenSource creates.
        return OAuthClient.hasValidAccessToken(storage, getRealm(baseUrl));
    }

    /** revoke the stored tokens at the server */
    public static void logout()
    {
        String baseUrl = PublisherUtil.getBaseURL();
        // For example, base "srv" gives "srv/api/oauth/v2/token/revoke".
        String url = baseUrl + REVOKE_ENDPOINT;
        URI tokenRevocationEndpoint = Utilities.toURI(url);
        // Revokes the tokens held in storage for the current server's realm, identifying the
        // client by readClientId.
        OAuthClient.revokeTokens(tokenRevocationEndpoint, readClientId(), storage, getRealm(PublisherUtil.getBaseURL()));
    }
}
