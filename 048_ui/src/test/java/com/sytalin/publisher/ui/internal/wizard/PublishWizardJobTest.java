/*
 * Drives the model publish wizard from start to finish on the Swing event thread, against a
 * publishing server started afresh for each test. setUp starts the server on a free port, points
 * the publisher preferences at it and creates an account with a PUT. The test then opens a model
 * window, runs the wizard, signs in through its dialog, steps pane by pane to the publish pane and
 * finishes. Last, it reads the server's list of entities with basic authentication. The helpers
 * onEventThread, find, waitFor and advanceTo let the test thread poll the UI, each check waiting
 * at most 300 rounds of 100 ms.
 */
package com.sytalin.publisher.ui.internal.wizard;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.junit.AbstractSytalinCoreTestCase;
import com.sytalin.publisher.core.iapi.PublisherPreferences;
import com.sytalin.stubs.publisher.PublishingServer;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.sytalin.ui.iapi.SytalinWizard;
import com.sytalin.ui.internal.Application;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse.BodyHandlers;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.SwingUtilities;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/**
 * J36 through the window: the publish wizard of a model window signs in with an account of the
 * stand-in, goes through its panes and publishes the model, which the stand-in then lists.
 */
public class PublishWizardJobTest extends AbstractSytalinCoreTestCase
{
	/**
	 * Root URL of the server started in setUp; the preferences and the direct HTTP checks both use
	 * it.
	 */
	private String base;

	@Override
	public void setUp() throws Exception
	{
		super.setUp();
		// start is given 0 and its return value becomes the port, so the URL uses whatever port
		// the server chose.
		base = "http://127.0.0.1:" + PublishingServer.start( 0 );
		final PublisherPreferences prefs = PublisherPreferences.resolvePreferences();
		prefs.setPublisherURL( base );
		prefs.commit();
		final String account = new JSONObject().put( "Username", "ann" ).put( "password", "secret" ).toString();
		// The account must exist before the wizard signs in; any status other than 200 fails setUp
		// before the test body runs.
		assertEquals( 200, HttpClient.newHttpClient().send( HttpRequest.newBuilder( URI.create( base + "/api/publish" ) )
			.header( "Content-Type", "application/json" ).PUT( HttpRequest.BodyPublishers.ofString( account ) ).build(),
			BodyHandlers.discarding() ).statusCode() );
	}

	@Override
	public void tearDown() throws Exception
	{
		// The server is stopped before the base class tears down, the reverse of the order in
		// setUp.
		PublishingServer.stop();
		super.tearDown();
	}

	@Test
	public void wizardPublishesTheModel() throws Exception
	{
		final Application application = Application.instance();
		final QModelDocument doc = sytalin.createDocument();
		// The frame is built on the event thread, and this call blocks until the frame exists.
		final QModelDocumentFrame frame = onEventThread( () -> application.getUIForDocument( doc, true ) );
		final AtomicReference<SytalinWizard> wizard = new AtomicReference<>();
		// The wizard is created and run asynchronously, so this thread can go on to poll for its
		// panes; the AtomicReference carries the wizard back to it.
		SwingUtilities.invokeLater( () -> {
			wizard.set( new SytalinWizard( frame, "Publish Model" ) );
			wizard.get().setInitialWizlet( new PublishModelWizlet( wizard.get(), frame ) );
			wizard.get().run( frame.getFrame() );
		} );
		// Waits until the connection pane shows, so the advance below acts on it.
		find( c -> c instanceof UserConnectionPane );
		onEventThread( () -> {
			wizard.get().actionDoAdvance();
			return null;
		} );

		// the subscription check asks for the account once; the dialog keeps it for the upload
		final PublisherAuthInfoDialog signIn = find( c -> c instanceof PublisherAuthInfoDialog );
		onEventThread( () -> {
			signIn.userField.setText( "ann" );
			signIn.passwordField.setText( "secret" );
			signIn.fireOkAction();
			return null;
		} );
		// No advance here: the test expects the wizard to reach the model info pane after the
		// sign-in alone.
		waitFor( wizard.get(), ModelInfoPane.class );
		advanceTo( wizard.get(), ViewSelectionPane.class );
		advanceTo( wizard.get(), PublishPane.class );
		onEventThread( () -> {
			assertTrue( wizard.get().actionCanFinish() );
			wizard.get().actionDoFinish();
			return null;
		} );
		// The result dialog showing is how the test knows the upload has ended.
		final ResultDialog result = find( c -> c instanceof ResultDialog );
		onEventThread( () -> {
			result.dismiss();
			return null;
		} );

		// The list is read with the same account that setUp created.
		final String basic = Base64.getEncoder().encodeToString( "ann:secret".getBytes( StandardCharsets.UTF_8 ) );
		final JSONArray models = new JSONArray( HttpClient.newHttpClient().send( HttpRequest.newBuilder( URI.create( base + "/api/downloads/entities" ) )
			.header( "Authorization", "Basic " + basic ).build(), BodyHandlers.ofString() ).body() );
		// Exactly one entity must be listed: the model just published.
		assertEquals( 1, models.length() );
		// The listed name is the document name with its first .model removed; for example,
		// Budget.model is expected as Budget.
		assertEquals( doc.getName().replaceFirst( "\\.model", "" ), models.getJSONObject( 0 ).getString( "name" ) );
	}

	/**
	 * Waits for the current pane to allow advancing, advances, and waits for the pane of type next.
	 */
	private static void advanceTo( final SytalinWizard wizard, final Class<?> next ) throws Exception
	{
		// Up to 300 polls, 100 ms apart (about 30 s); if advancing never becomes possible, the
		// loop ends, the advance is tried anyway and waitFor then fails.
		for( int ct = 0; ct < 300 && !onEventThread( wizard::actionCanAdvance ); ct++ )
			Thread.sleep( 100 );
		onEventThread( () -> {
			wizard.actionDoAdvance();
			return null;
		} );
		waitFor( wizard, next );
	}

	/**
	 * Waits for the pane of type pane to be the wizard's current one.
	 */
	private static void waitFor( final SytalinWizard wizard, final Class<?> pane ) throws Exception
	{
		// The same 30 s polling; each check reads the current pane on the event thread.
		for( int ct = 0; ct < 300 && !pane.isInstance( onEventThread( wizard::getCurrentPane ) ); ct++ )
			Thread.sleep( 100 );
		// Checked once more after the loop, so a timeout fails with the pane's class name as its
		// message.
		assertTrue( pane.getSimpleName(), pane.isInstance( onEventThread( wizard::getCurrentPane ) ) );
	}

	/**
	 * Runs task synchronously on the event thread and returns its result, rethrowing any exception
	 * from it on the calling thread. Calling this from the event thread itself makes invokeAndWait
	 * throw an Error.
	 */
	static <T> T onEventThread( final Callable<T> task ) throws Exception
	{
		final AtomicReference<T> value = new AtomicReference<>();
		final AtomicReference<Exception> failure = new AtomicReference<>();
		SwingUtilities.invokeAndWait( () -> {
			try
			{
				value.set( task.call() );
			}
			catch( final Exception e )
			{
				failure.set( e );
			}
		} );
		// Because the task's exception is caught inside the runnable, the caller gets that
		// exception itself rather than an InvocationTargetException.
		if( failure.get() != null )
			throw failure.get();
		return value.get();
	}

	/**
	 * Waits, 30 s at most, for a showing component that matches.
	 */
	@SuppressWarnings( "unchecked" )
	static <T extends Component> T find( final Predicate<Component> test ) throws Exception
	{
		// 300 rounds of 100 ms make the 30 s limit.
		for( int ct = 0; ct < 300; ct++ )
		{
			final Component found = onEventThread( () -> {
				// Window.getWindows also returns windows that are not showing; search skips those.
				for( final Window window : Window.getWindows() )
				{
					final Component c = search( window, test );
					if( c != null )
						return c;
				}
				return null;
			} );
			if( found != null )
				return (T) found;
			Thread.sleep( 100 );
		}
		// fail throws, so the null return is never reached.
		fail( "Nothing showing matches" );
		return null;
	}

	/**
	 * Depth-first search that checks a parent before its children and returns the first showing
	 * component that matches; a hidden component cuts off its whole subtree.
	 */
	private static Component search( final Component c, final Predicate<Component> test )
	{
		if( !c.isShowing() )
			return null;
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
}
