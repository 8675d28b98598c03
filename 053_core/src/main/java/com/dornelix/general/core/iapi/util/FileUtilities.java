package com.dornelix.general.core.iapi.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Checks on files that tolerate null, and reading of Windows shortcuts.
 */
public class FileUtilities extends FileUtils
{
	protected FileUtilities()
	{
	}

	public static boolean fileExists( final File file )
	{
		return file != null && file.exists();
	}

	public static boolean canRead( final File file )
	{
		return file != null && file.canRead();
	}

	/**
	 * The folder's files; none when it is not a readable folder.
	 */
	public static File[] listFiles( final File folder )
	{
		final File[] files = folder == null ? null : folder.listFiles();
		return files != null ? files : new File[ 0 ];
	}

	/**
	 * The canonical file of the path, or its absolute file when that cannot be worked out.
	 */
	public static File getCanonicalFile( final String path )
	{
		final File file = new File( path );
		try
		{
			return file.getCanonicalFile();
		}
		catch( final IOException e )
		{
			return file.getAbsoluteFile();
		}
	}

	/**
	 * Java has no portable way to reach the desktop's list of recent documents; the program keeps
	 * its own list, so there is nothing to add here.
	 */
	public static void addToRecentFiles( final File file )
	{
	}

	/**
	 * The local file a Windows shortcut (.lnk) points to; the shortcut itself when it cannot be
	 * read or points elsewhere (e.g. to a network share only).
	 */
	public static File resolveWindowsShortcut( final File shortcut )
	{
		try
		{
			final byte[] link = Files.readAllBytes( shortcut.toPath() );
			if( link.length < 0x4c || link[ 0 ] != 0x4c )
				return shortcut;
			final int flags = readInt( link, 0x14 );
			int offset = 0x4c;
			// An item id list, when present, comes first and is skipped.
			if( ( flags & 0x01 ) != 0 )
				offset += 2 + readShort( link, offset );
			// The link info names the local base path.
			if( ( flags & 0x02 ) == 0 || ( readInt( link, offset + 0x08 ) & 0x01 ) == 0 )
				return shortcut;
			final int pathOffset = readInt( link, offset + 0x10 );
			int end = offset + pathOffset;
			while( end < link.length && link[ end ] != 0 )
				end++;
			final String path = new String( link, offset + pathOffset, end - offset - pathOffset, "windows-1252" );
			return path.isEmpty() ? shortcut : new File( path );
		}
		catch( final IOException | RuntimeException e )
		{
			return shortcut;
		}
	}

	private static int readShort( final byte[] bytes, final int offset )
	{
		return ( bytes[ offset ] & 0xff ) | ( bytes[ offset + 1 ] & 0xff ) << 8;
	}

	private static int readInt( final byte[] bytes, final int offset )
	{
		return readShort( bytes, offset ) | readShort( bytes, offset + 2 ) << 16;
	}
}
