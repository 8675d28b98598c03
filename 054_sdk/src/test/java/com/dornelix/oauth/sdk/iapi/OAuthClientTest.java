/*
 * Drives the desktop token source through a full PKCE sign-in, refresh and revoke against a local
 * HttpServer acting as the authorization server. setUp registers a per-test source for the test
 * realm type that builds an OAuthClient over a fresh SecureTokenStorage and forwards each token to
 * the caller. The browser hook fetches the authorize page, so sign-in completes without a person.
 * The server keeps issued codes, live refresh tokens and revoked tokens in static collections. It
 * also counts authorize and refresh calls, which setUp resets so each test checks only its own
 * calls.
 */
package com.dornelix.oauth.sdk.iapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dornelix.oauth.sdk.api.AuthorizationException;
import com.dornelix.oauth.sdk.api.OAuth;
import com.dornelix.oauth.sdk.api.OAuthProvider;
import com.dornelix.oauth.sdk.api.ServiceAPIRequest;
import com.dornelix.oauth.sdk.api.Utilities;
import com.dornelix.oauth.sdk.iapi.desktop.DesktopTokenSource;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse.BodyHandlers;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The PKCE flow against a server in the test that plays the authorize, token and revoke endpoints.
 */
public class OAuthClientTest
{
	private static final String CLIENT = "test-client";
	private static final String REALM_TYPE = "test";

	private static File folder;
	private static HttpServer server;
	private static String base;
	/**
	 * Following redirects lets one request to the authorize page go on to the redirect URI in the
	 * server's Location answer.
	 */
	private static final HttpClient http = HttpClient.newBuilder().followRedirects( HttpClient.Redirect.ALWAYS ).build();

	/** Issued codes: their challenge and redirect URI. */
	private static final Map<String, String[]> codes = new HashMap<>();
	/**
	 * Refresh tokens still accepted; each is removed on use, so a refresh token works only once.
	 */
	private static final Set<String> refreshTokens = new HashSet<>();
	/**
	 * Tokens posted to the revoke endpoint, in arrival order.
	 */
	private static final List<String> revoked = new ArrayList<>();
	/**
	 * Written by server handler threads and read by test threads, hence volatile.
	 */
	private static volatile int authorizeCount;
	private static volatile int refreshCount;
	/**
	 * Lifetime in seconds that the token endpoint reports as expires_in.
	 */
	private static volatile long expiresIn;
	/**
	 * When true, authorize redirects with error=access_denied instead of a code.
	 */
	private static volatile boolean deny;

	private SecureTokenStorage storage;
	private OAuthProvider provider;

	@BeforeClass
	public static void startServer() throws IOException
	{
		folder = Files.createTempDirectory( "oauth-test" ).toFile();
		// Puts the token files under the temporary folder, where the tests look for them.
		System.setProperty( "subx.userConfigurationDirectory", folder.getPath() );
		// Port 0 binds a free port; base is built from the port actually bound.
		server = HttpServer.create( new InetSocketAddress( "127.0.0.1", 0 ), 0 );
		server.createContext( "/api/oauth/v2/authorize", OAuthClientTest::authorize );
		server.createContext( "/api/oauth/v2/token", OAuthClientTest::token );
		// HttpServer picks the context with the longest matching path, so revoke requests land
		// here and not in the token handler.
		server.createContext( "/api/oauth/v2/token/revoke", e -> {
			revoked.add( form( e ).get( "token" ) );
			answer( e, 200, "" );
		} );
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@AfterClass
	public static void stopServer()
	{
		server.stop( 0 );
		// The browser hook is static, so it is reset for code that runs after this class.
		DesktopTokenSource.setBrowser( null );
	}

	@Before
	public void setUp()
	{
		storage = new SecureTokenStorage( "Test", "com.dornelix.oauth.test" );
		provider = new OAuthProvider( CLIENT, base, REALM_TYPE, base + "/api/oauth/v2/authorize", base + "/api/oauth/v2/token", base,
			new String[] { "models:download", "models:publish" }, AppUriCallbackSupport.INSTANCE );
		// Each test starts signed out.
		storage.clearTokens( base );
		( (DesktopTokenSource) OAuth.getTokenSource() ).addRealmType( REALM_TYPE, ( p, receive, onError, force ) -> new OAuthClient( p,
			new DefaultTokenRequestFactory(), storage ).performApiRequest( new ServiceAPIRequest()
			{
				@Override
				public void perform( final String authHeaderValue, final String accessToken, final Map<String, Object> token )
				{
					assertEquals( "Bearer " + accessToken, authHeaderValue );
					receive.accept( accessToken, token );
				}

				@Override
				public void handleError( final Exception e )
				{
					onError.accept( e );
				}
			}, force ) );
		DesktopTokenSource.setBrowser( browseFollowing() );
		authorizeCount = 0;
		refreshCount = 0;
		expiresIn = 3600;
		deny = false;
	}

	@Test
	public void signInStoresTokensEncryptedAndReusesThem() throws Exception
	{
		final String token = token( false );
		assertEquals( 1, authorizeCount );
		assertTrue( OAuthClient.hasValidAccessToken( storage, base ) );
		final File file = new File( folder, "com.dornelix.oauth.test/Test.tokens" );
		// ISO_8859_1 maps each byte to one char, so the raw file can be searched; not finding the
		// token shows it is not stored in plain form.
		assertFalse( new String( Files.readAllBytes( file.toPath() ), StandardCharsets.ISO_8859_1 ).contains( token ) );
		// A second storage instance reading the token back shows it was persisted and can be
		// decrypted.
		assertEquals( token, new SecureTokenStorage( "Test", "com.dornelix.oauth.test" ).getTokens( base ).get( "access_token" ) );

		assertEquals( token, token( false ) );
		assertEquals( 1, authorizeCount );
	}

	@Test
	public void expiredOrRefusedTokenIsRefreshed() throws Exception
	{
		expiresIn = 1;
		final String first = token( false );
		// With a one-second lifetime the stored token already counts as invalid, so the next call
		// must refresh.
		assertFalse( OAuthClient.hasValidAccessToken( storage, base ) );
		expiresIn = 3600;
		final String second = token( false );
		assertNotEquals( first, second );
		assertEquals( 1, refreshCount );
		// Forcing a refresh yields a new token even though the current one is still valid.
		assertNotEquals( second, token( true ) );
		assertEquals( 2, refreshCount );
		assertEquals( 1, authorizeCount );
	}

	@Test
	public void revokeClearsAndRevokesTokens() throws Exception
	{
		final String token = token( false );
		final String refresh = (String) storage.getTokens( base ).get( "refresh_token" );
		revoked.clear();
		OAuthClient.revokeTokens( Utilities.toURI( base + "/api/oauth/v2/token/revoke" ), CLIENT, storage, base );
		// The refresh token is revoked before the access token.
		assertEquals( List.of( refresh, token ), revoked );
		assertNull( storage.getTokens( base ) );
		assertFalse( OAuthClient.hasValidAccessToken( storage, base ) );
		assertFalse( new File( folder, "com.dornelix.oauth.test/Test.tokens" ).exists() );
	}

	@Test
	public void answerHandedInAsUriAndDenial() throws Exception
	{
		DesktopTokenSource.setBrowser( page -> {
			// A plain client does not follow redirects, so the redirect answer is read from
			// Location and handed to the scope predicate.
			final URI answer = Utilities.toURI( send( page, HttpClient.newHttpClient() ).headers().firstValue( "Location" ).get() );
			assertFalse( AppUriCallbackSupport.INSTANCE.getUriScope().test( URI.create( "sytalin://other?state=x&code=y" ) ) );
			assertTrue( AppUriCallbackSupport.INSTANCE.getUriScope().test( answer ) );
		} );
		token( false );
		assertEquals( 1, authorizeCount );

		storage.clearTokens( base );
		// Signed out and denied, the flow must fail through onError.
		deny = true;
		try
		{
			token( false );
			fail();
		}
		catch( final ExecutionException e )
		{
			assertTrue( e.getCause() instanceof AuthorizationException );
			assertEquals( "access_denied", e.getCause().getMessage() );
		}
	}

	private String token( final boolean forceRefresh ) throws Exception
	{
		final CompletableFuture<String> token = new CompletableFuture<>();
		OAuth.getTokenSource().getAccessToken( provider, ( t, fields ) -> token.complete( t ), token::completeExceptionally, forceRefresh );
		// The future is completed by the token callback or by onError; the timeout makes a stalled
		// flow fail instead of hang.
		return token.get( 20, TimeUnit.SECONDS );
	}

	private static Consumer<URI> browseFollowing()
	{
		return page -> assertEquals( 200, send( page, http ).statusCode() );
	}

	private static java.net.http.HttpResponse<String> send( final URI page, final HttpClient client )
	{
		try
		{
			return client.send( HttpRequest.newBuilder( page ).build(), BodyHandlers.ofString() );
		}
		catch( final IOException | InterruptedException e )
		{
			// Consumer cannot throw checked exceptions, so they are wrapped.
			throw new IllegalStateException( e );
		}
	}

	// ---- the server

	private static void authorize( final HttpExchange e ) throws IOException
	{
		authorizeCount++;
		final Map<String, String> q = Utilities.parseQuery( e.getRequestURI().getRawQuery() );
		// Rejects anything but a code request from this client with the S256 method and both
		// scopes, space-separated.
		if( !"code".equals( q.get( "response_type" ) ) || !CLIENT.equals( q.get( "client_id" ) ) || !"S256".equals( q.get( "code_challenge_method" ) )
			|| !"models:download models:publish".equals( q.get( "scope" ) ) )
		{
			answer( e, 400, "bad request" );
			return;
		}
		final String code = UUID.randomUUID().toString();
		synchronized( codes )
		{
			// The code keeps its challenge and redirect URI so the token endpoint can check the
			// verifier and the URI.
			codes.put( code, new String[] { q.get( "code_challenge" ), q.get( "redirect_uri" ) } );
		}
		final Map<String, String> reply = new HashMap<>();
		// On denial the reply carries error=access_denied in place of a code; state is echoed
		// either way.
		reply.put( deny ? "error" : "code", deny ? "access_denied" : code );
		reply.put( "state", q.get( "state" ) );
		e.getResponseHeaders().set( "Location", q.get( "redirect_uri" ) + "?" + Utilities.formEncode( reply ) );
		// -1 sends no body with the 302.
		e.sendResponseHeaders( 302, -1 );
		e.close();
	}

	private static void token( final HttpExchange e ) throws IOException
	{
		final Map<String, String> f = form( e );
		if( !CLIENT.equals( f.get( "client_id" ) ) )
		{
			answer( e, 401, "{\"error\":\"invalid_client\"}" );
			return;
		}
		if( "authorization_code".equals( f.get( "grant_type" ) ) )
		{
			final String[] issued;
			synchronized( codes )
			{
				// Removing the code makes it single use, so a replayed code gets invalid_grant.
				issued = codes.remove( f.get( "code" ) );
			}
			// Accepts the code only if the redirect URI matches and the verifier hashes to the
			// stored challenge.
			if( issued == null || !issued[1].equals( f.get( "redirect_uri" ) ) || !issued[0].equals( s256( f.get( "code_verifier" ) ) ) )
			{
				answer( e, 400, "{\"error\":\"invalid_grant\"}" );
				return;
			}
		}
		else if( "refresh_token".equals( f.get( "grant_type" ) ) && refreshTokens.remove( f.get( "refresh_token" ) ) )
			refreshCount++;
		else
		{
			answer( e, 400, "{\"error\":\"invalid_grant\"}" );
			return;
		}
		// Every grant gets a new refresh token, so the one used before stops working.
		final String refresh = UUID.randomUUID().toString();
		refreshTokens.add( refresh );
		answer( e, 200, new JSONObject().put( "access_token", UUID.randomUUID().toString() ).put( "token_type", "Bearer" )
			.put( "expires_in", expiresIn ).put( "refresh_token", refresh ).toString() );
	}

	private static String s256( final String verifier )
	{
		try
		{
			// PKCE S256: unpadded base64url of the SHA-256 of the verifier's ASCII bytes.
			return Base64.getUrlEncoder().withoutPadding().encodeToString(
				MessageDigest.getInstance( "SHA-256" ).digest( verifier.getBytes( StandardCharsets.US_ASCII ) ) );
		}
		catch( final Exception x )
		{
			throw new IllegalStateException( x );
		}
	}

	private static Map<String, String> form( final HttpExchange e ) throws IOException
	{
		return Utilities.parseQuery( new String( e.getRequestBody().readAllBytes(), StandardCharsets.UTF_8 ) );
	}

	private static void answer( final HttpExchange e, final int status, final String body ) throws IOException
	{
		final byte[] bytes = body.getBytes( StandardCharsets.UTF_8 );
		e.getResponseHeaders().set( "Content-Type", "application/json" );
		// HttpExchange takes -1 as "no body" and 0 as chunked, so an empty body must be sent as
		// -1.
		e.sendResponseHeaders( status, bytes.length == 0 ? -1 : bytes.length );
		e.getResponseBody().write( bytes );
		e.close();
	}
}
