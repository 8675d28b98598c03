/*
 * Runs two UI tests in name order, a_ before b_, after the program's plug-in folder is set once
 * for both. The first drives the interactive update flow on its own fresh installation: it clears
 * one offered update, confirms, and checks the installed jars and a ping to a local report server.
 * The second launches the Updater application on a daemon thread and waits for its report to show.
 * find, search and click poll the showing windows and press buttons on the event thread.
 */
package com.dornelix.update.ui.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dornelix.framework.Framework;
import com.dornelix.framework.Launcher;
import com.dornelix.general.ui.api.async.IAsyncCallback;
import com.dornelix.update.core.api.UpdateSiteTestUtilities;
import com.dornelix.update.ui.iapi.Messages;
import com.dornelix.update.ui.iapi.UIUpdateManager;
import com.sun.net.httpserver.HttpServer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Image;
import java.awt.Window;
import java.io.File;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * J4 in the windows: check a local update site, choose in the dialog, install; then the Updater
 * application, started by its registered id, installs every update of the program's installation.
 */
@FixMethodOrder( MethodSorters.NAME_ASCENDING )
public class UpdaterTest
{
	/**
	 * Set once before the tests and read by b_updaterApplication; it is a separate copy from the
	 * installation that a_checkChooseInstall updates.
	 */
	static File programInstallation;

	@BeforeClass
	public static void setUpProgram() throws Exception
	{
		// The program's modules come from its plug-in folder, read when the framework loads.
		programInstallation = UpdateSiteTestUtilities.getTestInstallation( UpdateSiteTestUtilities.getTestUpdateSite() );
		// This has to be in place before a framework loads, so that the Updater launched in
		// b_updaterApplication reads its modules from programInstallation.
		System.setProperty( "com.dornelix.framework.PluginDirectories", programInstallation.getPath() );
	}

	@Test
	public void a_checkChooseInstall() throws Exception
	{
		final File installation = UpdateSiteTestUtilities.getTestInstallation( UpdateSiteTestUtilities.getTestUpdateSite() );
		final BlockingQueue<Object> pings = new LinkedBlockingQueue<Object>(), results = new LinkedBlockingQueue<Object>();
		// Port 0 picks a free port. The handler records each query string and answers 200 with no
		// body, so the test can check that a successful update pings the report URL.
		final HttpServer reporter = HttpServer.create( new InetSocketAddress( "127.0.0.1", 0 ), 0 );
		reporter.createContext( "/report", x -> { pings.add( x.getRequestURI().getQuery() ); x.sendResponseHeaders( 200, -1 ); x.close(); } );
		reporter.start();
		// The recorded ping should carry this query, serial=S1.
		final URL reportURL = new URL( "http://127.0.0.1:" + reporter.getAddress().getPort() + "/report?serial=S1" );
		final UIUpdateManager.Context context = new UIUpdateManager.Context()
		{
			public String getApplicationName() { return "Test App"; }
			public Image getUpdateLogo() { return null; }
			public Image getUpdateIcon() { return null; }
			public URL getUpdateReportURL() { return reportURL; }
		};
		final Framework framework = UpdateSiteTestUtilities.getFramework( installation );
		// performUpdates is posted with invokeLater so that this thread can go on to find and
		// click in the dialog. The callback adds its outcome to results on either path.
		SwingUtilities.invokeLater( () -> UIUpdateManager.performUpdates( framework, null, false, context, IAsyncCallback.create( results::add, results::add ) ) );

		// Both updates are offered; the user clears Sally and keeps Test.
		click( find( c -> c instanceof JCheckBox && "Sally".equals( ( (JCheckBox) c ).getText() ) ) );
		// With Sally's box cleared, Update installs only Test.
		click( find( c -> c instanceof AbstractButton && "Update".equals( ( (AbstractButton) c ).getText() ) ) );
		// Waits up to 30 seconds; on a timeout, poll gives null and the comparison fails.
		assertEquals( UIUpdateManager.UpdateStatus.UpdateSucceeded, results.poll( 30, TimeUnit.SECONDS ) );
		// This poll does not wait, so the ping is expected to be queued by the time the success
		// status has arrived.
		assertEquals( "serial=S1", pings.poll() );
		reporter.stop( 0 );
		assertTrue( new File( installation, "com.dornelix.test-1.0.1.jar" ).isFile() );
		assertTrue( new File( installation, "lib/com.dornelix.partB-1.2.2.jar" ).isFile() );
		assertFalse( new File( installation, "com.dornelix.sally-1.3.1.jar" ).exists() );
	}

	@Test
	public void b_updaterApplication() throws Exception
	{
		final Thread updater = new Thread( () -> {
			try
			{
				// Run on a daemon thread so the test can look for the report while the Updater
				// works, and so the JVM does not wait on this thread at the end.
				Launcher.run( "com.dornelix.update.ui.Updater" );
			}
			catch( final Exception e )
			{
				e.printStackTrace();
			}
		} );
		updater.setDaemon( true );
		updater.start();

		// The Updater installs every update found, then reports; closing its report ends the process
		// (System.exit), so the report is left open for the test run's end.
		final JOptionPane report = (JOptionPane) find( c -> c instanceof JOptionPane );
		// Once the report pane is found, Sally and the partC library must be in
		// programInstallation too, unlike in the first test's single install.
		assertEquals( Messages.getString( "Updater_UpdateSucceededMessage" ), report.getMessage() );
		assertTrue( new File( programInstallation, "com.dornelix.test-1.0.1.jar" ).isFile() );
		assertTrue( new File( programInstallation, "com.dornelix.sally-1.3.1.jar" ).isFile() );
		assertTrue( new File( programInstallation, "lib/com.dornelix.partC-3.1.2.jar" ).isFile() );
	}

	/**
	 * Waits for a showing component that matches.
	 */
	static Component find( final Predicate<Component> test ) throws Exception
	{
		// Up to 300 rounds with 100 ms sleeps, about 30 seconds. Each round scans the showing
		// windows on the event thread and keeps the first match.
		for( int ct = 0; ct < 300; ct++ )
		{
			final Component[] found = new Component[1];
			SwingUtilities.invokeAndWait( () -> {
				for( final Window window : Window.getWindows() )
					if( window.isShowing() && found[0] == null )
						found[0] = search( window, test );
			} );
			if( found[0] != null )
				return found[0];
			Thread.sleep( 100 );
		}
		// fail throws an AssertionError, so the null return after it is never reached.
		fail( "Nothing showing matches" );
		return null;
	}

	/**
	 * Searches depth first and tests the component itself before its children, so a matching
	 * container is returned ahead of anything inside it.
	 */
	static Component search( final Component c, final Predicate<Component> test )
	{
		if( test.test( c ) )
			return c;
		if( c instanceof Container )
			for( final Component child : ( (Container) c ).getComponents() )
			{
				final Component found = search( child, test );
				if( found != null )
					return found;
			}
		return null;
	}

	static void click( final Component button ) throws Exception
	{
		// The component is cast to AbstractButton, so find must have matched a button; doClick
		// runs its action listeners on the event thread before this returns.
		SwingUtilities.invokeAndWait( () -> ( (AbstractButton) button ).doClick() );
	}
}
