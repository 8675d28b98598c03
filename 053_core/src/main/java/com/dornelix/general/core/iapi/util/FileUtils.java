package com.dornelix.general.core.iapi.util;

import com.dornelix.general.core.api.plugin.ConfigurationScope;
import com.dornelix.general.core.iapi.Platform;
import com.dornelix.general.core.iapi.privilege.Priv;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.AccessController;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Copying, unpacking and deleting files, and the folders the program keeps its files in.
 */
public class FileUtils
{
	private static final String sApplicationName = "Sytalin";

	protected FileUtils()
	{
	}

	public static File getUserHomeFolder()
	{
		return new File( AccessController.doPrivileged( Priv.getSystemProperty( "user.home" ) ) );
	}

	/**
	 * The user's "Documents" folder, or the home folder when there is none.
	 */
	public static File getDocumentsFolder()
	{
		final File documents = new File( getUserHomeFolder(), "Documents" );
		return documents.isDirectory() ? documents : getUserHomeFolder();
	}

	/**
	 * The folder, made if need be; the documents folder when it cannot be made.
	 */
	public static File createDirOrGetDocuments( final File folder )
	{
		if( folder != null && ( folder.isDirectory() || folder.mkdirs() ) )
			return folder;
		return getDocumentsFolder();
	}

	/**
	 * The program's per-user data folder, made if need be: under %APPDATA% on Windows,
	 * ~/Library/Application Support on macOS, $XDG_DATA_HOME or ~/.local/share elsewhere.
	 */
	public static File getApplicationDataFolder()
	{
		final File base;
		if( Platform.isWindows() && System.getenv( "APPDATA" ) != null )
			base = new File( System.getenv( "APPDATA" ) );
		else if( Platform.isOSX() )
			base = new File( getUserHomeFolder(), "Library/Application Support" );
		else if( System.getenv( "XDG_DATA_HOME" ) != null )
			base = new File( System.getenv( "XDG_DATA_HOME" ) );
		else
			base = new File( getUserHomeFolder(), ".local/share" );
		final File folder = new File( base, sApplicationName );
		folder.mkdirs();
		return folder;
	}

	/**
	 * A folder of the user's configuration, made if need be.
	 */
	public static File getApplicationConfigurationSubFolder( final String name )
	{
		final File folder = new File( ConfigurationScope.UserScope.getDirectory(), name );
		folder.mkdirs();
		return folder;
	}

	public static File createTempDirectory( final String prefix ) throws IOException
	{
		return Files.createTempDirectory( prefix ).toFile();
	}

	/**
	 * The path of the file from the folder, e.g. "../data/a.csv"; the absolute path when there is
	 * no relative one (another drive).
	 */
	public static String getRelativePath( final File folder, final File file )
	{
		final Path from = folder.getAbsoluteFile().toPath().normalize();
		final Path to = file.getAbsoluteFile().toPath().normalize();
		if( from.getRoot() == null || !from.getRoot().equals( to.getRoot() ) )
			return to.toString();
		return from.relativize( to ).toString();
	}

	/**
	 * The file's text, read as UTF-8.
	 */
	public static String toString( final File file ) throws IOException
	{
		return new String( Files.readAllBytes( file.toPath() ), StandardCharsets.UTF_8 );
	}

	/**
	 * Copies everything left in the input to the output; closes neither.
	 */
	public static void copyStream( final InputStream input, final OutputStream output ) throws IOException
	{
		final byte[] buffer = new byte[ 8192 ];
		for( int count; ( count = input.read( buffer ) ) >= 0; )
			output.write( buffer, 0, count );
	}

	/**
	 * Writes the rest of the input to the file, replacing it; does not close the input.
	 */
	public static void copyStream( final InputStream input, final File file ) throws IOException
	{
		try( OutputStream output = new FileOutputStream( file ) )
		{
			copyStream( input, output );
		}
	}

	public static void copyFile( final File from, final File to ) throws IOException
	{
		Files.copy( from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING );
	}

	/**
	 * Copies a file, or a folder with all it holds, replacing what is there; a file copied to a
	 * folder goes into it.
	 */
	public static void copy( final File from, final File to ) throws IOException
	{
		if( from.isDirectory() )
		{
			to.mkdirs();
			final File[] children = from.listFiles();
			if( children != null )
				for( final File child : children )
					copy( child, new File( to, child.getName() ) );
		}
		else
			copyFile( from, to.isDirectory() ? new File( to, from.getName() ) : to );
	}

	/**
	 * Downloads the URL into the file.
	 */
	public static void copy( final URL from, final File to ) throws IOException
	{
		try( InputStream input = from.openStream() )
		{
			copyStream( input, to );
		}
	}

	/**
	 * Unpacks the zip file into the folder; entries may not point outside it.
	 */
	public static void unzip( final File zip, final File folder ) throws IOException
	{
		final Path root = folder.getAbsoluteFile().toPath().normalize();
		try( ZipInputStream input = new ZipInputStream( Files.newInputStream( zip.toPath() ) ) )
		{
			for( ZipEntry entry; ( entry = input.getNextEntry() ) != null; )
			{
				final Path target = root.resolve( entry.getName() ).normalize();
				if( !target.startsWith( root ) )
					throw new IOException( "Zip entry outside the target folder: " + entry.getName() );
				if( entry.isDirectory() )
					Files.createDirectories( target );
				else
				{
					Files.createDirectories( target.getParent() );
					Files.copy( input, target, StandardCopyOption.REPLACE_EXISTING );
				}
			}
		}
	}

	/**
	 * Deletes a file, or a folder with all it holds; true when nothing is left.
	 */
	public static boolean delete( final File file )
	{
		final File[] children = file.listFiles();
		if( children != null )
			for( final File child : children )
				delete( child );
		return file.delete() || !file.exists();
	}

	/**
	 * Deletes the file or folder (with all it holds then) when the program ends.
	 */
	public static void deleteOnExit( final File file )
	{
		Runtime.getRuntime().addShutdownHook( new Thread( () -> delete( file ) ) );
	}
}
