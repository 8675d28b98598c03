/*
 * Maps each stored configuration, given by scope, path and name, to a file under the scope's
 * folder, or to the class-path resource "/path/name" when the scope has no folder. Node keeps both
 * forms, and each of its methods picks the file when there is one and the resource otherwise,
 * which makes built-in configurations read-only. Listing and write checks look only at the user
 * scope's folder. For a missing file, the write checks look at the nearest folder that exists.
 */
package com.dornelix.general.core.api.preferences;

import com.dornelix.general.core.api.plugin.ConfigurationScope;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Configurations kept as files in the folders of the configuration scopes; built-in ones are
 * resources of the program at "/path/name".
 */
public class Configuration implements IConfiguration
{
	public IConfigurationNode getConfigurationNode( final ConfigurationScope scope, final String path, final String name )
	{
		final File folder = scope.getDirectory();
		// For a user folder D, path "p" and name "a.xml", the file is D/p/a.xml and the resource
		// "p/a.xml". The built-in scope gives a null file.
		return new Node( folder == null ? null : new File( new File( folder, path ), name ), path + "/" + name );
	}

	public IConfigurationNode getUserConfigurationNode( final String path, final String name )
	{
		return getConfigurationNode( ConfigurationScope.UserScope, path, name );
	}

	public IConfigurationNode getSystemConfigurationNode( final String path, final String name )
	{
		return getConfigurationNode( ConfigurationScope.SystemScope, path, name );
	}

	public List<IConfigurationNode> getUserConfigurationNodes( final String path )
	{
		final List<IConfigurationNode> nodes = new ArrayList<IConfigurationNode>();
		// list() gives null when the folder is missing or is not a directory, and the result is
		// then an empty list.
		final String[] names = new File( ConfigurationScope.UserScope.getDirectory(), path ).list();
		if( names != null )
		{
			Arrays.sort( names );
			for( final String name : names )
			{
				// Subfolders are skipped; only regular files become nodes.
				if( new File( new File( ConfigurationScope.UserScope.getDirectory(), path ), name ).isFile() )
					nodes.add( getUserConfigurationNode( path, name ) );
			}
		}
		return nodes;
	}

	public boolean canWriteToUserConfigurationPath( final String path )
	{
		File folder = new File( ConfigurationScope.UserScope.getDirectory(), path );
		// Missing folders would be made by mkdirs on writing, so what counts is the nearest folder
		// that exists. If only D exists for D/p/q, D must be a writable directory.
		while( folder != null && !folder.exists() )
			folder = folder.getParentFile();
		return folder != null && folder.isDirectory() && folder.canWrite();
	}

	public boolean deleteConfigurationNode( final ConfigurationScope scope, final String path, final String name )
	{
		// A built-in node has no file, so this is false for the built-in scope.
		return getConfigurationNode( scope, path, name ).deleteConfiguration();
	}

	private static final class Node implements IConfigurationNode
	{
		private final File file;
		private final String resource;

		Node( final File file, final String resource )
		{
			this.file = file;
			this.resource = resource;
		}

		public String getName()
		{
			// "p/a.xml" gives "a.xml"; with no '/' lastIndexOf is -1 and the whole string is kept.
			return resource.substring( resource.lastIndexOf( '/' ) + 1 );
		}

		public boolean exists()
		{
			// The leading "/" makes the lookup absolute on the class path rather than relative to
			// this package.
			return file != null ? file.isFile() : Configuration.class.getResource( "/" + resource ) != null;
		}

		public boolean canWrite()
		{
			if( file == null )
				return false;
			// An existing file answers for itself; otherwise the nearest existing ancestor must be
			// writable.
			if( file.exists() )
				return file.canWrite();
			File folder = file.getParentFile();
			while( folder != null && !folder.exists() )
				folder = folder.getParentFile();
			return folder != null && folder.canWrite();
		}

		public File getAsFile()
		{
			return file;
		}

		public InputStream getInputStream()
		{
			if( file == null )
				return Configuration.class.getResourceAsStream( "/" + resource );
			try
			{
				// A file that is missing or cannot be opened gives null, which callers take as
				// nothing saved yet.
				return file.isFile() ? new FileInputStream( file ) : null;
			}
			catch( final FileNotFoundException e )
			{
				return null;
			}
		}

		public OutputStream getOutputStream() throws IOException
		{
			if( file == null )
				throw new IOException( "Built-in configuration cannot be written: " + resource );
			final File folder = file.getParentFile();
			// isDirectory is tested first because mkdirs returns false for a folder that already
			// exists.
			if( !folder.isDirectory() && !folder.mkdirs() )
				throw new IOException( "Cannot make " + folder );
			return new FileOutputStream( file );
		}

		public boolean deleteConfiguration()
		{
			// File.delete is false when the file was not there, so true means it existed and is
			// now gone.
			return file != null && file.delete();
		}

		@Override
		public String toString()
		{
			return file != null ? file.getPath() : resource;
		}
	}
}
