/*
 * Holds a proxy host and port; a null host means going direct.
 */
package com.dornelix.general.core.iapi.net;

/**
 * Whether to go through a proxy, and which.
 */
public class ProxyInfo
{
	/** Going direct. */
	public static final ProxyInfo cNoProxy = new ProxyInfo( null, -1 );

	private final String host;
	private final int port;

	public ProxyInfo( final String host, final int port )
	{
		this.host = host;
		this.port = port;
	}

	/**
	 * A null host decides this, whatever the port holds; cNoProxy's port is -1.
	 */
	public boolean isUseProxy()
	{
		return host != null;
	}

	public String getHost()
	{
		return host;
	}

	public int getPort()
	{
		return port;
	}

	@Override
	public String toString()
	{
		return isUseProxy() ? host + ":" + port : "direct";
	}
}
