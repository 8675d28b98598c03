/*
 * Exercises the licence manager and the activation wizard against a local HTTP server that answers
 * every activation post with an error. The wizard is driven pane by pane on the event dispatch
 * thread: serial entry, method choice, a failed web activation, back to the method pane, then
 * phone activation with a key that cannot advance. Afterwards the queued post is checked for the
 * serial, and the manager must still report no activation.
 */
package com.dornelix.document.ui.iapi.license;

import static com.dornelix.document.ui.iapi.UITestSupport.onEdt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dornelix.document.core.iapi.license.XLicenseManager;
import com.dornelix.document.ui.iapi.NoteApplication;
import com.dornelix.general.ui.iapi.wizard.Wizard;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Test;

/**
 * J3: licence status and the activation wizard. The web activation posts to a local stand-in of
 * the licence server, which refuses; the phone activation refuses every key. The program stays
 * unlicensed.
 */
public class LicenseWizardTest
{
	/** A serial number that passes the checksum (sku 52): "E" and 24 "2"s. */
	private static final String cSerial = "E2222-22222-22222-22222-22222";

	@Test
	public void refusedActivationsLeaveTheProgramUnlicensed() throws Exception
	{
		final BlockingQueue<String> posts = new LinkedBlockingQueue<String>();
		final HttpServer server = HttpServer.create( new InetSocketAddress( "127.0.0.1", 0 ), 0 );
		server.createContext( "/key.php", exchange ->
		{
			posts.add( new String( exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8 ) );
			// Every request gets the same 200 answer, whose text the wizard is expected to show as
			// its error.
			final byte[] answer = "ERR:refused by the licence server stand-in".getBytes( StandardCharsets.UTF_8 );
			exchange.sendResponseHeaders( 200, answer.length );
			exchange.getResponseBody().write( answer );
			exchange.close();
		} );
		server.start();
		try
		{
			// Set before the application and its licence manager are created.
			System.setProperty( "com.dornelix.document.core.license.LicenseManager.ActivationURL", "http://127.0.0.1:" + server.getAddress().getPort() + "/key.php" );
			final XLicenseManager manager = new NoteApplication().getLicenseManager();
			assertFalse( manager.canRun() );
			assertNotNull( manager.licenseStatus() );

			onEdt( () ->
			{
				final Wizard wizard = new Wizard( "Licence" );
				wizard.setInitialWizlet( new LicenseWizlet( wizard, manager, "Notes" ) );
				assertTrue( wizard.getCurrentPane() instanceof InitialLicensePane );
				final LicenseWizlet.ActivationState state = (LicenseWizlet.ActivationState) wizard.getState();
				state.setSerialNumber( cSerial );
				// Entering the serial gives the state an installation id.
				assertNotNull( state.installationId );

				wizard.actionDoAdvance();
				final ActivationMethodPane method = (ActivationMethodPane) wizard.getCurrentPane();
				// The second advance, with the method pane's default choice, runs the web
				// activation against the local server.
				wizard.actionDoAdvance();
				assertTrue( wizard.getCurrentPane() instanceof ActivationResultPane );
				assertFalse( state.success );
				assertTrue( state.errorMessage, state.errorMessage.contains( "refused by the licence server stand-in" ) );
				assertFalse( wizard.actionCanFinish() );

				wizard.actionDoGoBack();
				assertEquals( method, wizard.getCurrentPane() );
				method.phoneRadio.doClick();
				wizard.actionDoAdvance();
				assertTrue( wizard.getCurrentPane() instanceof ActivatePhonePane );
				// The key is written straight into the state, so update must run before the wizard
				// re-checks whether it can advance.
				state.activationKeyString = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
				wizard.update();
				assertFalse( "a key was accepted", wizard.actionCanAdvance() );
				assertNotNull( manager.activate( state.serialNumberString, state.installationId, state.activationKeyString ) );
				return null;
			} );
			// take blocks with no time limit until the server has queued a post; the serial is
			// posted without its dashes.
			assertTrue( posts.take().contains( "serial_number=E222222222222222222222222" ) );
			assertFalse( manager.isActivated() );
			assertFalse( manager.canRun() );
		}
		finally
		{
			server.stop( 0 );
		}
	}
}
