/*
 * Describes each jar or directory whose manifest carries a "Subx-Id" main attribute: its id,
 * version, base URL and manifest attributes, with resources read relative to that base. getModules
 * scans every META-INF/MANIFEST.MF that the framework's finder reports.
 */
package com.dornelix.framework;

import com.google.common.collect.Lists;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.jar.Manifest;

public class Module
{
	private static final Log log = Log.of( Module.class );
	
	static List<Module> getModules( final Framework framework )
	{
		final List<Module> modules = Lists.newArrayList();
		
		try
		{
			for( final URL url : framework.getResources( "META-INF/MANIFEST.MF" ) )
			{
				try
				{
					final Manifest manifest;
					// The stream is closed before the attribute check, whether parsing succeeds or
					// fails.
					try( final InputStream in = url.openStream() )
					{
						manifest = new Manifest( in );
					}
					// Manifests without "Subx-Id" are skipped silently; one that fails to read is
					// logged, and the scan goes on.
					if( manifest.getMainAttributes().getValue( "Subx-Id" ) != null )
					{
						final Module module = new Module( url, manifest );
						modules.add( module );
						log.debug( "{0} loaded module: {1}", framework, module );
					}
				}
				catch( final IOException e )
				{
					log.error( "Problem loading module {0} : {1}", url, e );
				}
			}
		}
		catch( final IOException e )
		{
			// A failure to list the manifests at all aborts, as an unchecked exception out of
			// Framework.start.
			throw new RuntimeException( "Problem finding manifests: " + e, e );
		}
		
		return modules;
	}

	private final String id;	
	private final Version version;	
	private final URL base;	
	private final Manifest manifest;
	
	private Module( final URL manifestURL, final Manifest manifest ) throws IOException
	{
		// Example: ".../lib/META-INF/MANIFEST.MF" resolved against ".." gives ".../lib/".
		this.base = new URL( manifestURL, ".." );
		this.manifest = manifest;

		this.id = getAttribute( "Subx-Id" );

		if( getAttribute( "Subx-Version" ) != null )
			this.version = Version.parse( getAttribute( "Subx-Version" ) );
		else
			this.version = Version.parse( "0-UNKNOWN" );
	}

	public InputStream getResource( String name )
	{
		// A leading slash is dropped so the name resolves under base rather than at the URL root;
		// a resource that cannot be opened gives null instead of an exception.
		if( name.startsWith( "/" ) )
			name = name.substring( 1 );

		try
		{
			return new URL( base, name ).openStream();
		}
		catch( final IOException e )
		{
			return null;
		}
	}

	public String getAttribute( final String key )
	{
		return manifest.getMainAttributes().getValue( key );
	}

	public URL getURL()
	{
		return base;
	}

	public String getId()
	{
		return id;
	}

	public Version getVersion()
	{
		return version;
	}

	public String getName()
	{
		// A missing or empty name falls back to the id, while a missing description below becomes
		// an empty string.
		String name = getAttribute( "Subx-Name" );
		if( name == null || name.length() == 0 )
			name = this.id;
		return name;
	}

	public String getDescription()
	{
		String description = getAttribute( "Subx-Description" );
		if( description == null )
			description = "";
		return description;
	}

	public String toString()
	{
		return getId() + "-" + this.version + " @ " + this.base;
	}

}
