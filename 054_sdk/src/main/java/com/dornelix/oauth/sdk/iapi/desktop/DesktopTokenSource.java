package com.dornelix.oauth.sdk.iapi.desktop;

import com.dornelix.general.core.iapi.Opener;
import com.dornelix.oauth.sdk.api.AccessTokenSource;
import com.dornelix.oauth.sdk.api.AuthorizationNeededException;
import com.dornelix.oauth.sdk.api.OAuthProvider;

import java.awt.GraphicsEnvironment;
import java.io.IOException;
import java.net.URI;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

/**
 * The token source of a desktop program: it hands each provider to the source registered for its
 * realm type, and the user signs in in the system's web browser.
 */
public class DesktopTokenSource implements AccessTokenSource
{
	private static volatile Consumer<URI> cBrowser;

	private final Map<String, AccessTokenSource> realmTypes = new ConcurrentHashMap<>();

	/**
	 * Lets source get the tokens of providers of this realm type.
	 */
	public void addRealmType( final String realmType, final AccessTokenSource source )
	{
		realmTypes.put( realmType, source );
	}

	@Override
	public void getAccessToken( final OAuthProvider provider, final BiConsumer<String, Map<String, Object>> receiveToken,
		final Consumer<Exception> onError, final boolean forceRefresh ) throws AuthorizationNeededException
	{
		final AccessTokenSource source = realmTypes.get( provider.getRealmType() );
		if( source == null )
			throw new AuthorizationNeededException( "No token source for realm type " + provider.getRealmType() );
		source.getAccessToken( provider, receiveToken, onError, forceRefresh );
	}

	/**
	 * Sends sign-in pages to browser instead of the system's web browser (null: the system's
	 * again), for programs without a desktop and for tests.
	 */
	public static void setBrowser( final Consumer<URI> browser )
	{
		cBrowser = browser;
	}

	/**
	 * Opens the sign-in page.
	 *
	 * @throws AuthorizationNeededException when there is no browser to open it in
	 */
	public static void browse( final URI page )
	{
		final Consumer<URI> browser = cBrowser;
		if( browser != null )
		{
			browser.accept( page );
			return;
		}
		if( GraphicsEnvironment.isHeadless() )
			throw new AuthorizationNeededException( "There is no web browser to sign in with" );
		try
		{
			Opener.browse( page );
		}
		catch( final IOException e )
		{
			throw new AuthorizationNeededException( "The web browser did not open: " + e.getMessage() );
		}
	}
}
