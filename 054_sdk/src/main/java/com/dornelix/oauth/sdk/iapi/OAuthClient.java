package com.dornelix.oauth.sdk.iapi;

import com.dornelix.general.core.api.progress.IProgressManager;
import com.dornelix.general.core.api.progress.ThreadProgressManager;
import com.dornelix.oauth.sdk.api.AuthorizationException;
import com.dornelix.oauth.sdk.api.OAuthProvider;
import com.dornelix.oauth.sdk.api.ServiceAPIRequest;
import com.dornelix.oauth.sdk.api.TokenStorage;
import com.dornelix.oauth.sdk.api.Utilities;
import com.dornelix.oauth.sdk.iapi.desktop.DesktopTokenSource;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.net.http.HttpResponse.BodyHandlers;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.Duration;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Gets access tokens from one provider and hands them to service requests. A stored token that
 * is still valid is used as it is; an expired one is renewed with the refresh token; without
 * either, the user signs in in the web browser by the authorization-code flow with PKCE
 * (RFC 7636), and the code the browser brings back through the provider's AppUriCallbackSupport
 * is exchanged for tokens. Tokens are stored under the provider's realm.
 */
public class OAuthClient
{
	/** A token this close to its expiry counts as expired. */
	private static final long cExpirySkewMillis = 30_000;
	/** How long the user has to sign in in the browser. */
	private static final long cSignInMillis = 5 * 60_000;
	private static final String EXPIRES_AT = "expires_at";
	private static final String ACCESS_TOKEN = "access_token";
	private static final String REFRESH_TOKEN = "refresh_token";

	private static final SecureRandom cRandom = new SecureRandom();
	private static final HttpClient cHttp = HttpClient.newBuilder().connectTimeout( Duration.ofSeconds( 30 ) ).build();
	/** Sign-ins under way, by realm: requests that need one meanwhile share it. */
	private static final Map<String, CompletableFuture<Map<String, Object>>> cSignIns = new HashMap<>();
	private static volatile Logger cLogger = LoggerFactory.getLogger( OAuthClient.class );

	private final OAuthProvider provider;
	private final DefaultTokenRequestFactory requests;
	private final TokenStorage storage;

	public OAuthClient( final OAuthProvider provider, final DefaultTokenRequestFactory requests, final TokenStorage storage )
	{
		this.provider = provider;
		this.requests = requests;
		this.storage = storage;
	}

	/**
	 * The logger the SDK reports to.
	 */
	public static void setLogger( final Logger logger )
	{
		cLogger = logger;
	}

	static Logger logger()
	{
		return cLogger;
	}

	/**
	 * Whether the realm has a stored access token that has not expired.
	 */
	public static boolean hasValidAccessToken( final TokenStorage storage, final String realm )
	{
		return isValid( storage.getTokens( realm ) );
	}

	private static boolean isValid( final Map<String, Object> tokens )
	{
		if( tokens == null || !( tokens.get( ACCESS_TOKEN ) instanceof String ) )
			return false;
		final Object expiresAt = tokens.get( EXPIRES_AT );
		return !( expiresAt instanceof Number ) || ( (Number) expiresAt ).longValue() - cExpirySkewMillis > System.currentTimeMillis();
	}

	/**
	 * Forgets the realm's tokens and revokes them at the server (refresh token, then access
	 * token); a revocation that fails is logged.
	 */
	public static void revokeTokens( final URI endpoint, final String clientId, final TokenStorage storage, final String realm )
	{
		final Map<String, Object> tokens = storage.getTokens( realm );
		storage.clearTokens( realm );
		if( tokens == null )
			return;
		final DefaultTokenRequestFactory requests = new DefaultTokenRequestFactory();
		for( final String kind : new String[] { REFRESH_TOKEN, ACCESS_TOKEN } )
		{
			if( tokens.get( kind ) instanceof String )
			{
				try
				{
					final HttpResponse<String> response = send( requests.createRevokeRequest( endpoint, clientId, (String) tokens.get( kind ), kind ) );
					if( response.statusCode() != 200 )
						cLogger.warn( "Revoking the {} at {} failed: {} {}", kind, endpoint, response.statusCode(), response.body() );
				}
				catch( final IOException e )
				{
					cLogger.warn( "Revoking the {} at {} failed: {}", kind, endpoint, e.toString() );
				}
			}
		}
	}

	/**
	 * Gets a token and performs the request with it. With a stored or renewed token the request
	 * is performed on this thread before this returns; when the user must sign in, it is
	 * performed later on a thread of its own, which reports to this thread's progress manager.
	 * Failures go to the request's handleError.
	 *
	 * @param forceRefresh renew the token even if it looks valid
	 */
	public void performApiRequest( final ServiceAPIRequest request, final boolean forceRefresh )
	{
		Map<String, Object> tokens;
		try
		{
			tokens = storage.getTokens( provider.getRealm() );
			if( forceRefresh || !isValid( tokens ) )
				tokens = tokens != null && tokens.get( REFRESH_TOKEN ) instanceof String ? refresh( tokens ) : null;
		}
		catch( final IOException | RuntimeException e )
		{
			request.handleError( e );
			return;
		}
		if( tokens != null )
		{
			perform( request, tokens );
			return;
		}
		final IProgressManager progress = ThreadProgressManager.getCurrent();
		final Thread thread = new Thread( () -> {
			ThreadProgressManager.setCurrent( progress );
			final Map<String, Object> signedIn;
			try
			{
				signedIn = signIn( request, progress );
			}
			catch( final IOException | RuntimeException e )
			{
				request.handleError( e );
				return;
			}
			perform( request, signedIn );
		}, "OAuth sign-in" );
		thread.setDaemon( true );
		thread.start();
	}

	private static void perform( final ServiceAPIRequest request, final Map<String, Object> tokens )
	{
		final String token = (String) tokens.get( ACCESS_TOKEN );
		try
		{
			request.perform( "Bearer " + token, token, tokens );
		}
		catch( final RuntimeException e )
		{
			request.handleError( e );
		}
	}

	/**
	 * The renewed tokens, or null when the server refused the refresh token (the user must sign
	 * in again).
	 */
	private Map<String, Object> refresh( final Map<String, Object> tokens ) throws IOException
	{
		try
		{
			return store( tokenAnswer( send( requests.createRefreshRequest( provider, (String) tokens.get( REFRESH_TOKEN ) ) ) ), tokens );
		}
		catch( final AuthorizationException e )
		{
			cLogger.info( "The refresh token for {} was refused: {}", provider.getRealm(), e.getMessage() );
			storage.clearTokens( provider.getRealm() );
			return null;
		}
	}

	/**
	 * Signs in, or waits for the sign-in already under way for the realm.
	 */
	private Map<String, Object> signIn( final ServiceAPIRequest request, final IProgressManager progress ) throws IOException
	{
		final CompletableFuture<Map<String, Object>> mine = new CompletableFuture<>();
		final CompletableFuture<Map<String, Object>> running;
		synchronized( cSignIns )
		{
			running = cSignIns.putIfAbsent( provider.getRealm(), mine );
		}
		if( running != null )
			return await( running, request, progress );
		try
		{
			final Map<String, Object> tokens = authorize( request, progress );
			mine.complete( tokens );
			return tokens;
		}
		catch( final IOException | RuntimeException e )
		{
			mine.completeExceptionally( e );
			throw e;
		}
		finally
		{
			synchronized( cSignIns )
			{
				cSignIns.remove( provider.getRealm() );
			}
		}
	}

	/**
	 * Opens the sign-in page in the browser, waits for the answer and exchanges its code.
	 */
	private Map<String, Object> authorize( final ServiceAPIRequest request, final IProgressManager progress ) throws IOException
	{
		final String verifier = random( 32 );
		final String state = random( 16 );
		final CompletableFuture<Map<String, String>> answer = new CompletableFuture<>();
		final AppUriCallbackSupport callback = provider.getCallbackSupport();
		final URI redirectUri = callback.listen( state, answer );
		try
		{
			final Map<String, String> query = new LinkedHashMap<>();
			query.put( "response_type", "code" );
			query.put( "client_id", provider.getClientId() );
			query.put( "redirect_uri", redirectUri.toString() );
			query.put( "scope", String.join( " ", provider.getScopes() ) );
			query.put( "state", state );
			query.put( "code_challenge", challenge( verifier ) );
			query.put( "code_challenge_method", "S256" );
			query.put( "resource", provider.getServiceUrl() );
			final String endpoint = provider.getAuthorizationEndpoint();
			DesktopTokenSource.browse( Utilities.toURI( endpoint + ( endpoint.contains( "?" ) ? "&" : "?" ) + Utilities.formEncode( query ) ) );
			final Map<String, String> fields = await( answer, request, progress );
			if( fields.containsKey( "error" ) )
				throw new AuthorizationException( fields.getOrDefault( "error_description", fields.get( "error" ) ) );
			return store( tokenAnswer( send( requests.createCodeRequest( provider, fields.get( "code" ), redirectUri, verifier ) ) ), null );
		}
		finally
		{
			callback.forget( state );
		}
	}

	/**
	 * Waits for the future while the user has not cancelled, the request is not done and the
	 * sign-in time lasts.
	 */
	private static <T> T await( final CompletableFuture<T> future, final ServiceAPIRequest request, final IProgressManager progress ) throws IOException
	{
		final long end = System.currentTimeMillis() + cSignInMillis;
		try
		{
			while( System.currentTimeMillis() < end && !request.isDone() )
			{
				progress.checkCanceled();
				try
				{
					return future.get( 100, TimeUnit.MILLISECONDS );
				}
				catch( final TimeoutException e )
				{
					// go on waiting
				}
			}
		}
		catch( final InterruptedException e )
		{
			Thread.currentThread().interrupt();
			throw new InterruptedIOException( "The sign-in was interrupted" );
		}
		catch( final ExecutionException e )
		{
			if( e.getCause() instanceof IOException )
				throw (IOException) e.getCause();
			if( e.getCause() instanceof RuntimeException )
				throw (RuntimeException) e.getCause();
			throw new IOException( e.getCause() );
		}
		throw new AuthorizationException( "No sign-in answer came from the web browser" );
	}

	private static HttpResponse<String> send( final HttpRequest request ) throws IOException
	{
		try
		{
			return cHttp.send( request, BodyHandlers.ofString() );
		}
		catch( final InterruptedException e )
		{
			Thread.currentThread().interrupt();
			throw new InterruptedIOException( "Interrupted while calling " + request.uri() );
		}
	}

	/**
	 * The token endpoint's JSON answer; an OAuth error answer throws AuthorizationException.
	 */
	private static JSONObject tokenAnswer( final HttpResponse<String> response ) throws IOException
	{
		JSONObject json = null;
		try
		{
			json = new JSONObject( response.body() );
		}
		catch( final JSONException e )
		{
			// not JSON: reported below
		}
		if( response.statusCode() == 200 && json != null && json.optString( ACCESS_TOKEN, null ) != null )
			return json;
		if( ( response.statusCode() == 400 || response.statusCode() == 401 ) && json != null && json.has( "error" ) )
			throw new AuthorizationException( json.optString( "error_description", json.getString( "error" ) ) );
		throw new IOException( "The token endpoint " + response.uri() + " answered " + response.statusCode() + ": " + response.body() );
	}

	/**
	 * Stores the tokens the server answered, keeping the earlier refresh token if it sent none.
	 */
	private Map<String, Object> store( final JSONObject answer, final Map<String, Object> earlier )
	{
		final Map<String, Object> tokens = answer.toMap();
		if( !tokens.containsKey( REFRESH_TOKEN ) && earlier != null && earlier.get( REFRESH_TOKEN ) != null )
			tokens.put( REFRESH_TOKEN, earlier.get( REFRESH_TOKEN ) );
		if( answer.has( "expires_in" ) )
			tokens.put( EXPIRES_AT, System.currentTimeMillis() + answer.getLong( "expires_in" ) * 1000 );
		storage.storeTokens( provider.getRealm(), tokens );
		return tokens;
	}

	/** A random text of n bytes' entropy, base64url without padding. */
	private static String random( final int n )
	{
		final byte[] bytes = new byte[n];
		cRandom.nextBytes( bytes );
		return Base64.getUrlEncoder().withoutPadding().encodeToString( bytes );
	}

	/** The S256 code challenge of the verifier. */
	private static String challenge( final String verifier )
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
}
