/*
 * Starts a local HTTP server that queues the URL-decoded body of each request to /report, and
 * points the report URL property at it. It then throws an exception on the event thread and clicks
 * the dialog button whose text matches the send label. Finally it waits for a report naming the
 * exception and a frame of this class.
 */
package com.sytalin.ui.internal;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * J5: an exception the program does not handle, thrown on the event thread, shows the exception
 * dialog, and its OK sends the report with the stack trace to the endpoint of
 * -Dsubx.ui.exceptionReportUrl, here a local HTTP server.
 */
public class ExceptionReportJobTest extends AbstractProgramWindowTest
{
	@Test
	public void unhandledExceptionIsReported() throws Exception
	{
		final BlockingQueue<String> reports = new LinkedBlockingQueue<String>();
		// Port 0 lets the system pick a free port, which is read back when the URL is built.
		final HttpServer server = HttpServer.create( new InetSocketAddress( "127.0.0.1", 0 ), 0 );
		server.createContext( "/report", exchange -> {
			final String report = new String( exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8 );
			// A length of -1 sends the 200 with no response body.
			exchange.sendResponseHeaders( 200, -1 );
			exchange.close();
			reports.add( URLDecoder.decode( report, StandardCharsets.UTF_8 ) );
		} );
		server.start();
		try
		{
			System.setProperty( "subx.ui.exceptionReportUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/report" );
			openNewModel();
			SwingUtilities.invokeLater( () -> {
				throw new IllegalStateException( "J5 window test" );
			} );
			final String send = com.dornelix.document.ui.iapi.Messages.getString( "ExceptionEmailer13" );
			final JButton ok = find( c -> c instanceof JButton && send.equals( ( (JButton) c ).getText() ) );
			SwingUtilities.invokeLater( ok::doClick );
			// Returns null if no report arrives within 20 s, and the next assertion then fails
			// with its message.
			final String report = reports.poll( 20, TimeUnit.SECONDS );
			assertNotNull( "no report reached the endpoint", report );
			assertTrue( report, report.contains( "java.lang.IllegalStateException: J5 window test" ) && report.contains( "at " + getClass().getName() ) );
		}
		finally
		{
			// Runs in finally, so the server stops at once even when an assertion fails.
			server.stop( 0 );
		}
	}
}
