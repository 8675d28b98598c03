package com.dornelix.junit;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;

/**
 * Base of the program's JUnit 4 tests. Each test keeps its user and system configuration in a
 * folder of its own, made before the test and removed after it, so tests neither read nor change
 * the configuration of the person running them.
 */
public abstract class SubxTestCase extends Assert
{
	private static final String cUserConfiguration = "subx.userConfigurationDirectory";
	private static final String cSystemConfiguration = "subx.systemConfigurationDirectory";

	private final String name;
	private File configurationFolder;

	public SubxTestCase()
	{
		this( null );
	}

	public SubxTestCase( final String name )
	{
		this.name = name;
	}

	/**
	 * @return the name given to the constructor, else the class's simple name
	 */
	public String getName()
	{
		return name != null ? name : getClass().getSimpleName();
	}

	@Before
	public void setUp() throws Exception
	{
		configurationFolder = Files.createTempDirectory( "subx-test" ).toFile();
		System.setProperty( cUserConfiguration, new File( configurationFolder, "user" ).getPath() );
		System.setProperty( cSystemConfiguration, new File( configurationFolder, "system" ).getPath() );
	}

	@After
	public void tearDown() throws Exception
	{
		System.clearProperty( cUserConfiguration );
		System.clearProperty( cSystemConfiguration );
		delete( configurationFolder );
		configurationFolder = null;
	}

	/**
	 * @return the extension of a file name with its dot, ".xls" of "table.xls", or null when it
	 *         has none
	 */
	protected static String getSuffix( final String fileName )
	{
		final int dot = fileName.lastIndexOf( '.' );
		return dot < 0 || dot < fileName.lastIndexOf( File.separatorChar ) ? null : fileName.substring( dot );
	}

	private static void delete( final File file ) throws IOException
	{
		if( file == null )
			return;
		final File[] children = file.listFiles();
		if( children != null )
		{
			for( final File child : children )
				delete( child );
		}
		Files.deleteIfExists( file.toPath() );
	}
}
