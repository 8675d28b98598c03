// Plain stand-in for the publishing server's OAuth sign-in, part of a host that is not rebuilt.
package com.sytalin.stubs.publisher;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * The authorization-code flow with PKCE (RFC 6749, 7636) and token revocation (RFC 7009) for
 * public clients, whose client_id may be empty. There is no sign-in page: authorize signs in the
 * user running the stand-in at once and sends the browser back to the redirect_uri with the code.
 */
class SignIn
{
	private static final long cExpiresIn = 3600;
	private static final SecureRandom cRandom = new SecureRandom();

	/** An issued code: what the token request must match. */
	private static class Grant
	{
		final String clientId;
		final String redirectUri;
		final String challenge;

		Grant( final String clientId, final String redirectUri, final String challenge )
		{
			this.clientId = clientId;
			this.redirectUri = redirectUri;
			this.challenge = challenge;
		}
	}

	private final PublishingServer server;
	/**
	 * Codes here never expire and are only removed when redeemed; RFC 6749 requires authorization
	 * codes to expire shortly after they are issued.
	 */
	private final Map<String, Grant> codes = new HashMap<>();
	private final Map<String, Long> accessTokens = new HashMap<>();
	private final Set<String> refreshTokens = new HashSet<>();

	SignIn( final PublishingServer server )
	{
		this.server = server;
	}

	/**
	 * The account an access token stands for, null if the token is unknown, revoked or expired.
	 */
	PublishingServer.Account accountOf( final String accessToken )
	{
		final Long expires = accessTokens.get( accessToken );
		return expires != null && expires > System.currentTimeMillis() ? server.signInAccount : null;
	}

	void handle( final HttpExchange exchange, final String endpoint, final String method ) throws IOException
	{
		if( endpoint.equals( "authorize" ) && method.equals( "GET" ) )
			authorize( exchange, PublishingServer.form( exchange.getRequestURI().getRawQuery() ) );
		else if( endpoint.equals( "token" ) && method.equals( "POST" ) )
			token( exchange, PublishingServer.form( PublishingServer.text( exchange ) ) );
		else if( endpoint.equals( "token/revoke" ) && method.equals( "POST" ) )
		{
			final Map<String, String> form = PublishingServer.form( PublishingServer.text( exchange ) );
			final String token = form.get( "token" );
			if( token == null )
			{
				error( exchange, "invalid_request", "token is missing" );
				return;
			}
			// an unknown token is no error (RFC 7009); token_type_hint only says where to look first
			accessTokens.remove( token );
			refreshTokens.remove( token );
			PublishingServer.send( exchange, 200, "text/plain", "" );
		}
		else
			PublishingServer.send( exchange, 404, "text/plain", "No such endpoint: " + method + " " + endpoint );
	}

	private void authorize( final HttpExchange exchange, final Map<String, String> query ) throws IOException
	{
		final String redirectUri = query.get( "redirect_uri" );
		if( redirectUri == null || redirectUri.isEmpty() )
		{
			error( exchange, "invalid_request", "redirect_uri is missing" );
			return;
		}
		final Map<String, String> answer = new HashMap<>();
		final String challenge = query.get( "code_challenge" );
		if( !"code".equals( query.get( "response_type" ) ) )
			answer.put( "error", "unsupported_response_type" );
		else if( challenge == null || challenge.isEmpty() || !"S256".equals( query.get( "code_challenge_method" ) ) )
		{
			answer.put( "error", "invalid_request" );
			answer.put( "error_description", "an S256 code_challenge is required" );
		}
		else
		{
			final String code = random();
			// Any redirect_uri is accepted and redirected to, with no registered value to compare
			// it against; RFC 6749 requires public clients to register their redirection
			// endpoints.
			codes.put( code, new Grant( query.getOrDefault( "client_id", "" ), redirectUri, challenge ) );
			answer.put( "code", code );
		}
		if( query.containsKey( "state" ) )
			answer.put( "state", query.get( "state" ) );
		final StringBuilder location = new StringBuilder( redirectUri );
		char separator = redirectUri.contains( "?" ) ? '&' : '?';
		for( final Map.Entry<String, String> field : answer.entrySet() )
		{
			location.append( separator ).append( field.getKey() ).append( '=' )
				.append( URLEncoder.encode( field.getValue(), StandardCharsets.UTF_8 ) );
			separator = '&';
		}
		exchange.getResponseHeaders().set( "Location", location.toString() );
		PublishingServer.send( exchange, 302, "text/plain", "" );
	}

	private void token( final HttpExchange exchange, final Map<String, String> form ) throws IOException
	{
		final String grantType = String.valueOf( form.get( "grant_type" ) );
		if( grantType.equals( "authorization_code" ) )
		{
			// a code is good for one try, right or wrong
			final Grant grant = codes.remove( String.valueOf( form.get( "code" ) ) );
			final String verifier = form.get( "code_verifier" );
			if( grant == null )
				error( exchange, "invalid_grant", "unknown or used code" );
			else if( !grant.redirectUri.equals( form.get( "redirect_uri" ) ) || !grant.clientId.equals( form.getOrDefault( "client_id", "" ) ) )
				error( exchange, "invalid_grant", "redirect_uri or client_id differ from the authorization request" );
			else if( verifier == null || !grant.challenge.equals( challenge( verifier ) ) )
				error( exchange, "invalid_grant", "code_verifier does not match the code_challenge" );
			else
				issue( exchange );
		}
		else if( grantType.equals( "refresh_token" ) )
		{
			// a refresh token is replaced by the one issued with it
			if( !refreshTokens.remove( String.valueOf( form.get( "refresh_token" ) ) ) )
				error( exchange, "invalid_grant", "unknown or revoked refresh token" );
			else
				issue( exchange );
		}
		else
			error( exchange, "unsupported_grant_type", grantType );
	}

	private void issue( final HttpExchange exchange ) throws IOException
	{
		final String access = random();
		final String refresh = random();
		accessTokens.put( access, System.currentTimeMillis() + cExpiresIn * 1000 );
		refreshTokens.add( refresh );
		exchange.getResponseHeaders().set( "Cache-Control", "no-store" );
		PublishingServer.sendJson( exchange, 200, new JSONObject().put( "access_token", access ).put( "token_type", "Bearer" )
			.put( "expires_in", cExpiresIn ).put( "refresh_token", refresh ) );
	}

	private static void error( final HttpExchange exchange, final String error, final String description ) throws IOException
	{
		PublishingServer.sendJson( exchange, 400, new JSONObject().put( "error", error ).put( "error_description", description ) );
	}

	/**
	 * The S256 code challenge of a verifier: SHA-256, base64url without padding.
	 */
	static String challenge( final String verifier )
	{
		try
		{
			final byte[] hash = MessageDigest.getInstance( "SHA-256" ).digest( verifier.getBytes( StandardCharsets.US_ASCII ) );
			return Base64.getUrlEncoder().withoutPadding().encodeToString( hash );
		}
		catch( final NoSuchAlgorithmException e )
		{
			throw new IllegalStateException( e );
		}
	}

	private static String random()
	{
		final byte[] bytes = new byte[32];
		cRandom.nextBytes( bytes );
		return Base64.getUrlEncoder().withoutPadding().encodeToString( bytes );
	}
}
