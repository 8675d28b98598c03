package com.dornelix.general.core.iapi.net;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.util.List;
import java.util.Locale;

/**
 * Finds the proxy to reach the internet through: the one the user set in XProxyPreferences when
 * enabled, else the system's proxy as found by detectProxySettings (the desktop's settings or the
 * http_proxy and https_proxy environment variables), else none.
 */
public final class ProxyService
{
	private static volatile boolean cDetect;

	private ProxyService()
	{
	}

	/**
	 * Starts using the system's proxy settings, and applies the user's settings.
	 */
	public static void detectProxySettings()
	{
		System.setProperty( "java.net.useSystemProxies", "true" );
		cDetect = true;
		applyPreferences( XProxyPreferences.cInstance );
	}

	public static ProxyInfo getProxy( final XProxyPreferences.Protocol protocol )
	{
		final XProxyPreferences prefs = XProxyPreferences.cInstance;
		if( prefs.isProxyEnabled() )
		{
			final String host = prefs.getProxyServerHost( protocol );
			if( host != null && !host.trim().isEmpty() )
			{
				final Integer port = prefs.getProxyServerPort( protocol );
				return new ProxyInfo( host.trim(), port != null ? port.intValue() : protocol.getDefaultPort() );
			}
		}
		return cDetect ? detect( protocol ) : ProxyInfo.cNoProxy;
	}

	private static ProxyInfo detect( final XProxyPreferences.Protocol protocol )
	{
		final String scheme = protocol.name().toLowerCase( Locale.ROOT );
		final ProxySelector selector = ProxySelector.getDefault();
		if( selector != null )
		{
			final List<Proxy> proxies = selector.select( URI.create( scheme + "://proxy-probe.invalid/" ) );
			for( final Proxy proxy : proxies )
				if( proxy.type() == Proxy.Type.HTTP && proxy.address() instanceof InetSocketAddress )
				{
					final InetSocketAddress address = (InetSocketAddress) proxy.address();
					return new ProxyInfo( address.getHostString(), address.getPort() );
				}
		}
		String env = System.getenv( scheme + "_proxy" );
		if( env == null )
			env = System.getenv( scheme.toUpperCase( Locale.ROOT ) + "_PROXY" );
		if( env != null && !env.trim().isEmpty() )
		{
			try
			{
				final URI uri = URI.create( env.contains( "://" ) ? env.trim() : "http://" + env.trim() );
				if( uri.getHost() != null )
					return new ProxyInfo( uri.getHost(), uri.getPort() > 0 ? uri.getPort() : protocol.getDefaultPort() );
			}
			catch( final IllegalArgumentException e )
			{
				// A malformed variable is ignored.
			}
		}
		return ProxyInfo.cNoProxy;
	}

	/**
	 * Sets the Java networking properties (http.proxyHost, https.proxyPort ...) from the user's
	 * settings, or clears them when the user's proxy is off, so URL connections follow them too.
	 */
	static void applyPreferences( final XProxyPreferences prefs )
	{
		for( final XProxyPreferences.Protocol protocol : XProxyPreferences.Protocol.values() )
		{
			final String key = protocol.name().toLowerCase( Locale.ROOT );
			final String host = prefs.isProxyEnabled() ? prefs.getProxyServerHost( protocol ) : null;
			if( host != null && !host.trim().isEmpty() )
			{
				final Integer port = prefs.getProxyServerPort( protocol );
				System.setProperty( key + ".proxyHost", host.trim() );
				System.setProperty( key + ".proxyPort", String.valueOf( port != null ? port.intValue() : protocol.getDefaultPort() ) );
			}
			else
			{
				System.clearProperty( key + ".proxyHost" );
				System.clearProperty( key + ".proxyPort" );
			}
		}
	}
}
