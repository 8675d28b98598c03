package com.dornelix.general.core.iapi;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * Opens web pages, mail addresses and files with the desktop's own programs.
 */
public final class Opener
{
	private Opener()
	{
	}

	/**
	 * Opens a URL ("http:", "mailto:", "file:" ...) or a file path.
	 */
	public static void open( final String target ) throws IOException
	{
		if( target.matches( "[a-zA-Z][a-zA-Z0-9+.-]+:.*" ) && !new File( target ).isAbsolute() )
		{
			try
			{
				browse( new URI( target ) );
			}
			catch( final URISyntaxException e )
			{
				throw new IOException( "Not a valid address: " + target, e );
			}
		}
		else
		{
			final File file = new File( target );
			if( Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported( Desktop.Action.OPEN ) )
				Desktop.getDesktop().open( file );
			else
				launch( file.getAbsolutePath() );
		}
	}

	public static void browse( final URI uri ) throws IOException
	{
		if( "mailto".equalsIgnoreCase( uri.getScheme() ) && Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported( Desktop.Action.MAIL ) )
			Desktop.getDesktop().mail( uri );
		else if( Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported( Desktop.Action.BROWSE ) )
			Desktop.getDesktop().browse( uri );
		else
			launch( uri.toString() );
	}

	/**
	 * Hands the target to the system's opener command when Java's desktop support is missing.
	 */
	private static void launch( final String target ) throws IOException
	{
		if( Platform.isWindows() )
			new ProcessBuilder( "rundll32", "url.dll,FileProtocolHandler", target ).start();
		else
			new ProcessBuilder( Platform.isOSX() ? "open" : "xdg-open", target ).start();
	}
}
