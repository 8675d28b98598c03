package com.dornelix.general.core.iapi.net;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.commons.httpclient.protocol.ProtocolSocketFactory;
import org.apache.commons.httpclient.protocol.SSLProtocolSocketFactory;
import org.apache.hc.client5.http.config.ConnectionConfig;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.HttpClientBuilder;
import org.apache.hc.client5.http.impl.io.PoolingHttpClientConnectionManagerBuilder;
import org.apache.hc.core5.http.HttpEntity;
import org.apache.hc.core5.http.HttpHost;
import org.apache.hc.core5.http.ParseException;
import org.apache.hc.core5.http.io.SocketConfig;
import org.apache.hc.core5.http.io.entity.EntityUtils;
import org.apache.hc.core5.util.Timeout;

/**
 * HTTP clients that go through the proxy ProxyService finds.
 */
public final class HttpUtilities
{
	private HttpUtilities()
	{
	}

	/** The protocol of an http or https URL, else null. */
	public static XProxyPreferences.Protocol getProtocol( final String url )
	{
		if( url == null )
			return null;
		final String lower = url.trim().toLowerCase( Locale.ROOT );
		if( lower.startsWith( "https:" ) )
			return XProxyPreferences.Protocol.HTTPS;
		if( lower.startsWith( "http:" ) )
			return XProxyPreferences.Protocol.HTTP;
		return null;
	}

	/** A builder whose clients use the proxy for protocol, if there is one. */
	public static HttpClientBuilder createCustomClientBuilder( final XProxyPreferences.Protocol protocol )
	{
		final HttpClientBuilder builder = HttpClientBuilder.create().useSystemProperties();
		final ProxyInfo proxy = ProxyService.getProxy( protocol != null ? protocol : XProxyPreferences.Protocol.HTTP );
		if( proxy.isUseProxy() )
			builder.setProxy( new HttpHost( proxy.getHost(), proxy.getPort() ) );
		return builder;
	}

	public static CloseableHttpClient createConfiguredClient( final XProxyPreferences.Protocol protocol )
	{
		return createCustomClientBuilder( protocol ).build();
	}

	/**
	 * Makes the builder's clients give up connecting, and waiting for data, after timeout.
	 */
	public static HttpClientBuilder addConnectionAndSocketTimeout( final HttpClientBuilder builder, final Timeout timeout )
	{
		return builder.setConnectionManager( PoolingHttpClientConnectionManagerBuilder.create()
			.setDefaultConnectionConfig( ConnectionConfig.custom().setConnectTimeout( timeout ).setSocketTimeout( timeout ).build() )
			.setDefaultSocketConfig( SocketConfig.custom().setSoTimeout( timeout ).build() )
			.useSystemProperties()
			.build() );
	}

	/** The entity's content as text, in its charset or else UTF-8; null for no entity. */
	public static String getEntityAsString( final HttpEntity entity ) throws IOException
	{
		if( entity == null )
			return null;
		try
		{
			return EntityUtils.toString( entity, StandardCharsets.UTF_8 );
		}
		catch( final ParseException e )
		{
			throw new IOException( e );
		}
	}

	/**
	 * Makes the commons-httpclient clients reach https servers with the JDK's SSL sockets, on
	 * port when no port is named in a URL (443 for -1).
	 */
	public static void initializeSSLProtocolFactory( final int port )
	{
		Protocol.registerProtocol( "https", new Protocol( "https", (ProtocolSocketFactory) new SSLProtocolSocketFactory(), port > 0 ? port : 443 ) );
	}
}
