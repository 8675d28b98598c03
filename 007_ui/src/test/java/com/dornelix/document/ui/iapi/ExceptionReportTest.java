/*
 * Checks that the exception dialog posts its report to the URL read from a system property, here
 * an HTTP server on a free local port that queues each request body. It then checks that the
 * dialog is disposed both after a click on the button labelled ExceptionEmailer13 and after a
 * window-closing event.
 */
package com.dornelix.document.ui.iapi;

import static com.dornelix.document.ui.iapi.UITestSupport.find;
import static com.dornelix.document.ui.iapi.UITestSupport.waitFor;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.awt.event.WindowEvent;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * J5: the exception dialog sends its report to the endpoint set by -Dsubx.ui.exceptionReportUrl,
 * here a local HTTP server, and is released however it closes.
 */
public class ExceptionReportTest
{
	@Test
	public void dialogSendsTheReportToTheLocalEndpoint() throws Exception
	{
		final BlockingQueue<String> reports = new LinkedBlockingQueue<String>();
		// Port 0 lets the system pick a free port, which the report URL reads back from the bound
		// address.
		final HttpServer server = HttpServer.create( new InetSocketAddress( "127.0.0.1", 0 ), 0 );
		server.createContext( "/report", exchange ->
		{
			reports.add( new String( exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8 ) );
			// A length of -1 sends the 200 answer with no body.
			exchange.sendResponseHeaders( 200, -1 );
			exchange.close();
		} );
		server.start();
		try
		{
			System.setProperty( "subx.ui.exceptionReportUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/report" );
			new NoteUIApplication();
			ExceptionEmailer.showExceptionDialog( new IllegalStateException( "J5 test failure" ) );
			// Dialog and button are matched by their localized texts, so the test follows whatever
			// the message bundle holds.
			final JDialog dialog = find( JDialog.class, d -> Messages.getString( "ExceptionEmailer7" ).equals( d.getTitle() ) );
			final JButton ok = find( JButton.class, b -> Messages.getString( "ExceptionEmailer13" ).equals( b.getText() ) );
			SwingUtilities.invokeLater( ok::doClick );
			// Waits at most 20 seconds for the server thread to queue a body; a null result then
			// fails the next assertion.
			final String report = reports.poll( 20, TimeUnit.SECONDS );
			assertNotNull( "no report reached the endpoint", report );
			// The body is decoded first because it arrives URL-encoded.
			assertTrue( URLDecoder.decode( report, StandardCharsets.UTF_8 ).contains( "IllegalStateException: J5 test failure" ) );
			waitFor( "the dialog to close", () -> !dialog.isDisplayable() );

			// closed with the window's close button, the next dialog is released too
			ExceptionEmailer.showExceptionDialog( new IllegalStateException( "J5 closed" ) );
			final JDialog closed = find( JDialog.class, d -> d != dialog && Messages.getString( "ExceptionEmailer7" ).equals( d.getTitle() ) );
			// Sends the same WINDOW_CLOSING event that the window's close button would send.
			SwingUtilities.invokeLater( () -> closed.dispatchEvent( new WindowEvent( closed, WindowEvent.WINDOW_CLOSING ) ) );
			waitFor( "the closed dialog to be released", () -> !closed.isDisplayable() );
		}
		finally
		{
			server.stop( 0 );
		}
	}
}
