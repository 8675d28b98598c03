package com.dornelix.general.core.api.html;

import java.awt.Component;
import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.LinkedHashMap;
import java.util.Map;

import com.dornelix.framework.Extension;
import com.dornelix.framework.Log;

/**
 * Knows the protocols of links by prefix: http, https, mailto and file are built in, and the
 * protocols named by the extension point {@value #cExtensionPoint} (elements
 * <code>protocol</code> with a <code>class</code>) are added to them or replace them.
 */
public class ProtocolRegistry
{
	public static final String cExtensionPoint = "com.dornelix.general.core.protocols";
	private static final Log log = Log.of( ProtocolRegistry.class );
	private static ProtocolRegistry cInstance;

	public static synchronized ProtocolRegistry instance()
	{
		if (cInstance == null)
			cInstance = new ProtocolRegistry();
		return cInstance;
	}

	private final Map<String,IProtocol> protocols = new LinkedHashMap<String,IProtocol>();
	private final IProtocol unknown = new BrowserProtocol( "" );

	private ProtocolRegistry()
	{
		register( new BrowserProtocol( "http" ) );
		register( new BrowserProtocol( "https" ) );
		register( new BrowserProtocol( "mailto" ) );
		register( new FileProtocol() );
		for (IProtocol protocol : Extension.getExtensionInstances( IProtocol.class, cExtensionPoint, "protocol" ))
			register( protocol );
	}

	private synchronized void register( final IProtocol protocol )
	{
		protocols.put( protocol.getPrefix().toLowerCase(), protocol );
	}

	/**
	 * @return the protocol with the prefix, or null
	 */
	public synchronized IProtocol find( final String prefix )
	{
		return prefix == null ? null : protocols.get( prefix.toLowerCase() );
	}

	/**
	 * @return the protocol of the link, or {@link #getUnknownProtocol()}
	 */
	public IProtocol getProtocol( final String url )
	{
		final int colon = url == null ? -1 : url.indexOf( ':' );
		final IProtocol protocol = colon > 0 ? find( url.substring( 0, colon ) ) : null;
		return protocol == null ? unknown : protocol;
	}

	/**
	 * Follows the link with its protocol.
	 */
	public boolean handle( final Component component, final String url )
	{
		return getProtocol( url ).handle( component, url );
	}

	public IProtocol getHTTPProtocol()
	{
		return find( "http" );
	}

	public IProtocol getHTTPSProtocol()
	{
		return find( "https" );
	}

	public IProtocol getFileProtocol()
	{
		return find( "file" );
	}

	/**
	 * @return the protocol of links with no known protocol, which are opened as they are
	 */
	public IProtocol getUnknownProtocol()
	{
		return unknown;
	}

	/**
	 * Opens links in the desktop's browser or mail program.
	 */
	private static final class BrowserProtocol implements IProtocol
	{
		private final String prefix;

		BrowserProtocol( final String prefix )
		{
			this.prefix = prefix;
		}

		public String getPrefix()
		{
			return prefix;
		}

		public Object resolveObject( final String urlWithoutProtocol )
		{
			return urlWithoutProtocol;
		}

		public boolean handle( final Component component, final String url )
		{
			if (!Desktop.isDesktopSupported())
				return false;
			try
			{
				final URI uri = new URI( url );
				if ("mailto".equalsIgnoreCase( uri.getScheme() ))
					Desktop.getDesktop().mail( uri );
				else
					Desktop.getDesktop().browse( uri );
				return true;
			}
			catch (IOException | URISyntaxException | UnsupportedOperationException e)
			{
				log.warn( "Cannot open {0}: {1}", url, e );
				return false;
			}
		}

		public boolean requiresAllowedListCheck()
		{
			return true;
		}
	}

	/**
	 * Opens files with the program the desktop gives their type.
	 */
	private static final class FileProtocol implements IProtocol
	{
		public String getPrefix()
		{
			return "file";
		}

		public Object resolveObject( final String urlWithoutProtocol )
		{
			return new File( urlWithoutProtocol );
		}

		public boolean handle( final Component component, final String url )
		{
			final File file = toFile( url );
			if (file == null || !Desktop.isDesktopSupported())
				return false;
			try
			{
				Desktop.getDesktop().open( file );
				return true;
			}
			catch (IOException | UnsupportedOperationException | IllegalArgumentException e)
			{
				log.warn( "Cannot open {0}: {1}", url, e );
				return false;
			}
		}

		/**
		 * The file of a link: "file://" and the path as the program writes it, else a file URI.
		 */
		private static File toFile( final String url )
		{
			final File path = url.startsWith( "file://" ) ? new File( url.substring( "file://".length() ) ) : null;
			if (path != null && path.exists())
				return path;
			try
			{
				return new File( new URI( url ) );
			}
			catch (URISyntaxException | IllegalArgumentException e)
			{
				return path;
			}
		}
	}
}
