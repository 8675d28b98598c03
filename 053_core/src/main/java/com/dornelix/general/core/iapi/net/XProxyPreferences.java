package com.dornelix.general.core.iapi.net;

import java.util.EnumMap;
import java.util.Map;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * The user's proxy settings: whether to use a proxy, and its host and port for each protocol.
 * They are kept in the user's Java preferences under com/dornelix/general/core/net/proxy; setters
 * change the values in memory until saveProxyPreferences.
 */
public class XProxyPreferences
{
	public enum Protocol
	{
		HTTP( 80 ), HTTPS( 443 );

		private final int defaultPort;

		Protocol( final int defaultPort )
		{
			this.defaultPort = defaultPort;
		}

		public int getDefaultPort()
		{
			return defaultPort;
		}
	}

	public static final XProxyPreferences cInstance = new XProxyPreferences();

	private static final String cNode = "com/dornelix/general/core/net/proxy";

	private boolean proxyEnabled;
	private final Map<Protocol, String> hosts = new EnumMap<Protocol, String>( Protocol.class );
	private final Map<Protocol, Integer> ports = new EnumMap<Protocol, Integer>( Protocol.class );

	protected XProxyPreferences()
	{
		loadProxyPreferences();
	}

	private static Preferences node()
	{
		return Preferences.userRoot().node( cNode );
	}

	/** Rereads the stored settings, dropping unsaved changes. */
	public synchronized void loadProxyPreferences()
	{
		final Preferences node = node();
		proxyEnabled = node.getBoolean( "enabled", false );
		for( final Protocol p : Protocol.values() )
		{
			hosts.put( p, node.get( p.name() + ".host", null ) );
			final int port = node.getInt( p.name() + ".port", -1 );
			ports.put( p, port > 0 ? Integer.valueOf( port ) : null );
		}
	}

	public synchronized void saveProxyPreferences()
	{
		final Preferences node = node();
		node.putBoolean( "enabled", proxyEnabled );
		for( final Protocol p : Protocol.values() )
		{
			final String host = hosts.get( p );
			if( host == null || host.trim().isEmpty() )
				node.remove( p.name() + ".host" );
			else
				node.put( p.name() + ".host", host.trim() );
			final Integer port = ports.get( p );
			if( port == null )
				node.remove( p.name() + ".port" );
			else
				node.putInt( p.name() + ".port", port.intValue() );
		}
		try
		{
			node.flush();
		}
		catch( final BackingStoreException e )
		{
			throw new IllegalStateException( "Could not save the proxy settings", e );
		}
	}

	/** Makes the proxy service and the Java networking properties follow these settings. */
	public void updateProxyService()
	{
		ProxyService.applyPreferences( this );
	}

	public synchronized boolean isProxyEnabled()
	{
		return proxyEnabled;
	}

	public synchronized void setProxyEnabled( final boolean enabled )
	{
		proxyEnabled = enabled;
	}

	/** The host, or null when none is set. */
	public synchronized String getProxyServerHost( final Protocol protocol )
	{
		return hosts.get( protocol );
	}

	public synchronized void setProxyServerHost( final Protocol protocol, final String host )
	{
		hosts.put( protocol, host );
	}

	/** The port, or null when none is set. */
	public synchronized Integer getProxyServerPort( final Protocol protocol )
	{
		return ports.get( protocol );
	}

	public synchronized void setProxyServerPort( final Protocol protocol, final Integer port )
	{
		ports.put( protocol, port != null && port.intValue() > 0 ? port : null );
	}
}
