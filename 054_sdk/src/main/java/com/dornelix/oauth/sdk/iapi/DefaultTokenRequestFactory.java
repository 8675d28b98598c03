package com.dornelix.oauth.sdk.iapi;

import com.dornelix.oauth.sdk.api.OAuthProvider;
import com.dornelix.oauth.sdk.api.Utilities;

import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpRequest.BodyPublishers;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Makes the requests to the token endpoint (RFC 6749, 7636) and the revocation endpoint
 * (RFC 7009): form posts from a public client, which names itself by client_id.
 */
public class DefaultTokenRequestFactory
{
	private static final Duration cTimeout = Duration.ofSeconds( 60 );

	/**
	 * Exchanges the code the sign-in answered for tokens, proving with the PKCE code verifier.
	 */
	public HttpRequest createCodeRequest( final OAuthProvider provider, final String code, final URI redirectUri, final String codeVerifier )
	{
		final Map<String, String> form = new LinkedHashMap<>();
		form.put( "grant_type", "authorization_code" );
		form.put( "code", code );
		form.put( "redirect_uri", redirectUri.toString() );
		form.put( "code_verifier", codeVerifier );
		form.put( "client_id", provider.getClientId() );
		return post( Utilities.toURI( provider.getTokenEndpoint() ), form );
	}

	public HttpRequest createRefreshRequest( final OAuthProvider provider, final String refreshToken )
	{
		final Map<String, String> form = new LinkedHashMap<>();
		form.put( "grant_type", "refresh_token" );
		form.put( "refresh_token", refreshToken );
		form.put( "client_id", provider.getClientId() );
		return post( Utilities.toURI( provider.getTokenEndpoint() ), form );
	}

	/**
	 * @param tokenTypeHint "refresh_token" or "access_token"
	 */
	public HttpRequest createRevokeRequest( final URI endpoint, final String clientId, final String token, final String tokenTypeHint )
	{
		final Map<String, String> form = new LinkedHashMap<>();
		form.put( "token", token );
		form.put( "token_type_hint", tokenTypeHint );
		form.put( "client_id", clientId );
		return post( endpoint, form );
	}

	private static HttpRequest post( final URI endpoint, final Map<String, String> form )
	{
		return HttpRequest.newBuilder( endpoint )
			.timeout( cTimeout )
			.header( "Content-Type", "application/x-www-form-urlencoded" )
			.header( "Accept", "application/json" )
			.POST( BodyPublishers.ofString( Utilities.formEncode( form ) ) )
			.build();
	}
}
