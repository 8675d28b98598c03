/*
 * Runs the update manager against a prepared local update site. It checks the site has its
 * updates.xml index, builds a framework over a test installation made from that site, lists the
 * available updates, picks the one for module com.dornelix.test, and installs only that one. It
 * then checks which jars exist in the installation folder and its lib folder, and reads one text
 * from this package's Messages.
 */
package com.dornelix.update.core.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dornelix.update.core.api.UpdateSiteTestUtilities;
import com.dornelix.update.core.api.XUpdate;
import com.dornelix.update.core.api.XUpdateManager;

import java.io.File;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * J4: an installation checks its local update site (a folder indexed by UpdateSiteUtilities), and
 * the one update chosen is installed into the installation folder.
 */
public class UpdateManagerTest
{
	@Test
	public void checkSelectInstall() throws Exception
	{
		final File site = UpdateSiteTestUtilities.getTestUpdateSite();
		assertTrue( new File( site, "updates.xml" ).isFile() );
		final File installation = UpdateSiteTestUtilities.getTestInstallation( site );

		final XUpdateManager manager = XUpdateManager.Factory.create( UpdateSiteTestUtilities.getFramework( installation ) );
		final List<? extends XUpdate> found = manager.getAvailableUpdates();
		assertEquals( 2, found.size() ); // test 1.0.0 -> 1.0.1 and sally 1.0.1 -> 1.3.1; bob is current
		// The order of found is not relied on: whichever of the two entries carries the test
		// module's id is chosen.
		XUpdate chosen = found.get( 0 ).getModule().getId().equals( "com.dornelix.test" ) ? found.get( 0 ) : found.get( 1 );
		assertEquals( "Test", chosen.getLabel() );
		assertEquals( "1.0.1", chosen.getAvailableVersion().toString() );

		assertTrue( manager.canPerformUpdates( found ) );
		// Only Test is passed in, so the checks below expect the partA and partB jars in lib and
		// no Sally jar at the top level.
		manager.perform( Collections.singletonList( chosen ) );
		assertTrue( new File( installation, "com.dornelix.test-1.0.1.jar" ).isFile() );
		assertTrue( new File( installation, "lib/com.dornelix.partA-1.1.1.jar" ).isFile() );
		assertTrue( new File( installation, "lib/com.dornelix.partB-1.2.2.jar" ).isFile() );
		assertFalse( new File( installation, "com.dornelix.sally-1.3.1.jar" ).exists() );
		assertEquals( "Installing updates", Messages.getString( "UpdateTransaction_InstallingMsg" ) );
	}
}
