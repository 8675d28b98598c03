/*
 * Writes a vmoptions file into a temporary folder and points LaunchOptions at that folder through
 * a system property. It checks that memory and locale edits are written and read back, and that a
 * file that is not valid UTF-8 survives cleanup byte for byte.
 */
package com.dornelix.general.core.iapi.config;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Locale;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LaunchOptionsTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Clears the directory property after each test, so that later tests don't read options from a
	 * deleted temporary folder.
	 */
	@After
	public void clear()
	{
		System.clearProperty( LaunchOptions.cDirectoryProperty );
	}

	@Test
	public void writtenAndReadBack() throws Exception
	{
		System.setProperty( LaunchOptions.cDirectoryProperty, folder.getRoot().getPath() );
		final File file = new File( folder.getRoot(), "Test.vmoptions" );
		Files.write( file.toPath(), Arrays.asList( "-Dkeep=1", "", "-Dkeep=1", "-Xmx1g" ), StandardCharsets.UTF_8 );

		final LaunchOptions options = LaunchOptions.getLaunchOptions( "Test" );
		// The -Xmx1g line reads as 1024 megabytes; 100 is refused, while 512 is accepted and marks
		// the options changed.
		assertEquals( 1024, options.getMemoryMegabytes() );
		assertFalse( options.setMemoryMegabytes( 100 ) );
		assertTrue( options.setMemoryMegabytes( 512 ) );
		options.setLanuageLocale( Locale.GERMAN );
		assertTrue( options.isChanged() );
		options.write();

		// The written file puts -Xmx512m and the locale first and keeps a single -Dkeep=1,
		// dropping the blank line and the duplicate.
		assertEquals( Arrays.asList( "-Xmx512m", "-Dsubx.locale=de", "-Dkeep=1" ), Files.readAllLines( file.toPath() ) );
		final LaunchOptions again = LaunchOptions.getLaunchOptions( "Test" );
		assertEquals( 512, again.getMemoryMegabytes() );
		assertEquals( Locale.GERMAN, again.getLanguageLocale() );
		assertFalse( again.isChanged() );

		// a file that is not UTF-8 is kept as it is
		final byte[] bytes = "-Dkeep=\u00e9\n-Xmx1g\n".getBytes( StandardCharsets.ISO_8859_1 );
		Files.write( file.toPath(), bytes );
		LaunchOptions.cleanUpOptionsFile( "Test" );
		assertArrayEquals( bytes, Files.readAllBytes( file.toPath() ) );
	}
}
