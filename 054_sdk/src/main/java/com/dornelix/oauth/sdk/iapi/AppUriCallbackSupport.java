package com.dornelix.oauth.sdk.iapi;

import com.dornelix.oauth.sdk.api.Utilities;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.Predicate;

/**
 * Brings the browser's answer to a sign-in back to the running program. While a sign-in waits, a
 * listener on the loopback address (RFC 8252) is its redirect URI; the answer may also be handed
 * to the program as a URI (a launch argument, an address the user pastes) through the URI scope.
 * Either way the answer's "state" picks the sign-in it belongs to, and other answers are refused.
 */
public final class AppUriCallbackSupport
{
	public static final AppUriCallbackSupport INSTANCE = new AppUriCallbackSupport();

	private static final String PATH = "/oauth/callback";

	/** The sign-ins waiting for an answer, by state. */
	private final Map<String, CompletableFuture<Map<String, String>>> waiting = new HashMap<>();
	private HttpServer listener;

	private AppUriCallbackSupport()
	{
	}

	/**
	 * The program's URI scope for sign-in answers: it takes a URI handed to the program that
	 * answers a waiting sign-in (with "code" or "error", and its "state") and says true; for any
	 * other URI it says false.
	 */
	public Predicate<URI> getUriScope()
	{
		return uri -> {
			final Map<String, String> answer = Utilities.parseQuery( uri.getRawQuery() );
			final CompletableFuture<Map<String, String>> signIn = find( answer );
			return signIn != null && signIn.complete( answer );
		};
	}

	/**
	 * Waits for the answer with this state, which completes answer.
	 *
	 * @return the redirect URI to send with the sign-in
	 */
	synchronized URI listen( final String state, final CompletableFuture<Map<String, String>> answer ) throws IOException
	{
		if( listener == null )
		{
			listener = HttpServer.create( new InetSocketAddress( "127.0.0.1", 0 ), 0 );
			listener.createContext( PATH, this::answer );
			listener.start();
		}
		waiting.put( state, answer );
		return URI.create( "http://127.0.0.1:" + listener.getAddress().getPort() + PATH );
	}

	/**
	 * Stops waiting for the answer with this state; the listener closes when no sign-in waits
	 * (the browser has its page: it is sent before the answer is passed on).
	 */
	synchronized void forget( final String state )
	{
		waiting.remove( state );
		if( waiting.isEmpty() && listener != null )
		{
			listener.stop( 0 );
			listener = null;
		}
	}

	private synchronized CompletableFuture<Map<String, String>> find( final Map<String, String> answer )
	{
		final String state = answer.get( "state" );
		return state != null && ( answer.containsKey( "code" ) || answer.containsKey( "error" ) ) ? waiting.get( state ) : null;
	}

	/**
	 * The browser's request to the listener: a page telling the user how it went, then the
	 * answer to the sign-in.
	 */
	private void answer( final HttpExchange exchange ) throws IOException
	{
		final Map<String, String> answer = Utilities.parseQuery( exchange.getRequestURI().getRawQuery() );
		final CompletableFuture<Map<String, String>> signIn = find( answer );
		final String text = signIn == null ? "No sign-in is waiting for this answer."
			: answer.containsKey( "error" ) ? "The sign-in failed. You can close this window."
			: "You are signed in. You can close this window and return to the program.";
		final byte[] page = ( "<!DOCTYPE html><html><body><p>" + text + "</p></body></html>" ).getBytes( StandardCharsets.UTF_8 );
		exchange.getResponseHeaders().set( "Content-Type", "text/html; charset=utf-8" );
		exchange.sendResponseHeaders( signIn == null ? 400 : 200, page.length );
		try( OutputStream out = exchange.getResponseBody() )
		{
			out.write( page );
		}
		if( signIn != null )
			signIn.complete( answer );
	}
}
