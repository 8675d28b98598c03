/*
 * Checks that a user configuration node is written to, and read back from, the directory named by
 * the subx.userConfigurationDirectory system property, here a temporary folder. A fresh
 * IConfiguration must find the file the first one wrote, and deleting it must be seen through both
 * nodes.
 */
package com.dornelix.general.core.api.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConfigurationNodeTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@After
	public void clear()
	{
		// System properties are shared by the whole JVM, so this one is cleared to keep later
		// tests away from the temporary folder.
		System.clearProperty( "subx.userConfigurationDirectory" );
	}

	@Test
	public void userNodesAreWrittenAndReadBack() throws Exception
	{
		System.setProperty( "subx.userConfigurationDirectory", folder.getRoot().getPath() );
		final IConfiguration config = IConfiguration.create();
		final IConfigurationNode node = config.getUserConfigurationNode( "com.example.plugin", "settings.xml" );
		assertFalse( node.exists() );
		assertTrue( config.canWriteToUserConfigurationPath( "com.example.plugin" ) );
		try( OutputStream out = node.getOutputStream() )
		{
			out.write( "<settings/>".getBytes( StandardCharsets.UTF_8 ) );
		}

		// A new configuration instance, so the read has to come from the file on disk and not from
		// any state the first one kept.
		final IConfigurationNode again = IConfiguration.create().getUserConfigurationNode( "com.example.plugin", "settings.xml" );
		assertTrue( again.exists() );
		try( InputStream in = again.getInputStream() )
		{
			assertEquals( "<settings/>", new String( in.readAllBytes(), StandardCharsets.UTF_8 ) );
		}
		assertEquals( 1, config.getUserConfigurationNodes( "com.example.plugin" ).size() );
		assertTrue( again.deleteConfiguration() );
		// Deleting through one node object shows through the other, since both refer to the same
		// file.
		assertFalse( node.exists() );
	}
}
