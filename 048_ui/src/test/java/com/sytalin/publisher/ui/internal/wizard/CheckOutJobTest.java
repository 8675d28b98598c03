package com.sytalin.publisher.ui.internal.wizard;

import static com.sytalin.publisher.ui.internal.wizard.PublishWizardJobTest.find;
import static com.sytalin.publisher.ui.internal.wizard.PublishWizardJobTest.onEventThread;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.junit.AbstractSytalinCoreTestCase;
import com.sytalin.publisher.core.api.QPublisherLoginManager;
import com.sytalin.publisher.core.iapi.PublisherModelManager;
import com.sytalin.publisher.core.iapi.PublisherPreferences;
import com.sytalin.publisher.ui.iapi.PublisherWorkflow;
import com.sytalin.publisher.ui.internal.workflow.CheckinCommentDialog;
import com.sytalin.publisher.ui.internal.workflow.CheckoutEntityBrowser;
import com.sytalin.stubs.publisher.PublishingServer;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.sytalin.ui.internal.Application;
import com.sytalin.ui.internal.plaf.SytalinLookAndFeel;
import com.dornelix.oauth.sdk.iapi.desktop.DesktopTokenSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse.BodyHandlers;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.json.JSONObject;
import org.junit.Test;

/**
 * J36 through the window: a model published by another user is listed with its version; while
 * that user holds its lock the program says so and offers it read-only; once free it is checked
 * out, changed, saved as a checkpoint and checked in, and the next check-out lists and opens the
 * new version.
 */
public class CheckOutJobTest extends AbstractSytalinCoreTestCase
{
	private String base;

	@Override
	public void setUp() throws Exception
	{
		super.setUp();
		// the theme colours the program's plug-in puts in place at its start
		SytalinLookAndFeel.initialize();
		base = "http://127.0.0.1:" + PublishingServer.start( 0 );
		final PublisherPreferences prefs = PublisherPreferences.resolvePreferences();
		prefs.setPublisherURL( base );
		prefs.commit();
		assertEquals( 200, send( HttpRequest.newBuilder( URI.create( base + "/api/publish" ) ).PUT( HttpRequest.BodyPublishers.ofString(
			new JSONObject().put( "Username", "ann" ).put( "password", "secret" ).put( "FirstName", "Ann" ).toString() ) ) ) );
		// the stand-in signs in the user running it at once: the "browser" follows its answer to the callback
		final HttpClient browser = HttpClient.newBuilder().followRedirects( HttpClient.Redirect.ALWAYS ).build();
		DesktopTokenSource.setBrowser( page -> {
			try
			{
				browser.send( HttpRequest.newBuilder( page ).build(), BodyHandlers.discarding() );
			}
			catch( final Exception e )
			{
				throw new IllegalStateException( e );
			}
		} );
	}

	@Override
	public void tearDown() throws Exception
	{
		QPublisherLoginManager.getInstance().logout();
		DesktopTokenSource.setBrowser( null );
		PublishingServer.stop();
		super.tearDown();
	}

	@Test
	public void checkOutChangeCheckInAndCheckOutAgain() throws Exception
	{
		publishAsAnn( sytalin.createDocument() );
		final JFrame window = onEventThread( () -> Application.instance().getUIForDocument( sytalin.createDocument(), true ).getFrame() );

		// Ann holds the lock: the program is told so and offers the model read-only
		assertEquals( 200, send( ann( "/api/publish/lock/1" ).POST( HttpRequest.BodyPublishers.noBody() ) ) );
		browse( window, "1" );
		pressCheckOut();
		final JOptionPane refusal = find( c -> c instanceof JOptionPane );
		assertTrue( String.valueOf( refusal.getMessage() ), String.valueOf( refusal.getMessage() ).contains( "checked out by Ann" ) );
		SwingUtilities.invokeAndWait( () -> refusal.setValue( JOptionPane.NO_OPTION ) );
		final CheckoutEntityBrowser browser = find( c -> c instanceof CheckoutEntityBrowser );
		SwingUtilities.invokeAndWait( browser::performCancelAction );
		assertEquals( 204, send( ann( "/api/publish/lock/1" ).DELETE() ) );

		final QModelDocument doc = checkOut( window, "1" );
		assertEquals( 1, doc.getModel().getMatrices().size() );
		final QModelDocumentFrame frame = onEventThread( () -> {
			doc.getModel().createMatrix( "Added" );
			return Application.instance().getUIForDocument( doc, true );
		} );
		SwingUtilities.invokeLater( () -> PublisherWorkflow.checkPointSave( frame ) );
		comment( "a checkpoint" );
		SwingUtilities.invokeLater( () -> PublisherWorkflow.checkin( frame ) );
		comment( "checked in" );
		for( int ct = 0; ct < 300 && onEventThread( () -> PublisherModelManager.getModelManager().isCheckedOut( doc ) ); ct++ )
			Thread.sleep( 100 );
		assertFalse( onEventThread( () -> PublisherModelManager.getModelManager().isCheckedOut( doc ) ) );

		final QModelDocument again = checkOut( window, "3" );
		assertEquals( 2, again.getModel().getMatrices().size() );
	}

	private HttpRequest.Builder ann( final String path )
	{
		return HttpRequest.newBuilder( URI.create( base + path ) )
			.header( "Authorization", "Basic " + Base64.getEncoder().encodeToString( "ann:secret".getBytes( StandardCharsets.UTF_8 ) ) );
	}

	private static int send( final HttpRequest.Builder request ) throws Exception
	{
		return HttpClient.newHttpClient().send( request.build(), BodyHandlers.discarding() ).statusCode();
	}

	/**
	 * Uploads the model as ann, shared, as the publish wizard does.
	 */
	private void publishAsAnn( final QModelDocument doc ) throws Exception
	{
		final File file = File.createTempFile( "published", ".model" );
		file.deleteOnExit();
		doc.writeToFileAsXML( file, true, true );
		final String boundary = "part-boundary";
		final ByteArrayOutputStream body = new ByteArrayOutputStream();
		for( final String[] field : new String[][] { { "id", "null" }, { "name", "Sales" }, { "isPublic", "true" } } )
			body.write( ( "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field[0] + "\"\r\n\r\n" + field[1] + "\r\n" )
				.getBytes( StandardCharsets.UTF_8 ) );
		body.write( ( "--" + boundary + "\r\nContent-Disposition: form-data; name=\"fileToUpload\"; filename=\"Sales\"\r\n\r\n" )
			.getBytes( StandardCharsets.UTF_8 ) );
		body.write( Files.readAllBytes( file.toPath() ) );
		body.write( ( "\r\n--" + boundary + "--\r\n" ).getBytes( StandardCharsets.UTF_8 ) );
		assertEquals( 200, send( ann( "/api/publish/model" ).header( "Content-Type", "multipart/form-data; boundary=" + boundary )
			.POST( HttpRequest.BodyPublishers.ofByteArray( body.toByteArray() ) ) ) );
	}

	/**
	 * Opens File > Publishing > Check Out Model..., checks it out from the list at the version and
	 * waits for it to be open and locked.
	 */
	private QModelDocument checkOut( final JFrame window, final String version ) throws Exception
	{
		browse( window, version );
		pressCheckOut();
		for( int ct = 0; ct < 300; ct++ )
		{
			final QModelDocument doc = onEventThread( () -> {
				for( final QModelDocument open : sytalin.getOpenDocuments() )
					if( PublisherModelManager.getModelManager().isModelLocked( open ) )
						return open;
				return null;
			} );
			if( doc != null )
				return doc;
			Thread.sleep( 100 );
		}
		fail( "The model was not checked out" );
		return null;
	}

	/**
	 * Opens the check-out list as File > Publishing > Check Out Model... does, checks that it shows
	 * the model at the version and selects it.
	 */
	private static void browse( final JFrame window, final String version ) throws Exception
	{
		SwingUtilities.invokeLater( () -> PublisherWorkflow.checkoutModel( window ) );
		final JTable list = find( c -> c instanceof JTable && SwingUtilities.getAncestorOfClass( CheckoutEntityBrowser.class, c ) != null
			&& ( (JTable) c ).getRowCount() == 1 );
		onEventThread( () -> {
			assertEquals( "Sales", String.valueOf( list.getValueAt( 0, 0 ) ) );
			assertEquals( "Version", list.getColumnName( 2 ) );
			assertEquals( version, String.valueOf( list.getValueAt( 0, 2 ) ) );
			list.setRowSelectionInterval( 0, 0 );
			return null;
		} );
	}

	private static void pressCheckOut() throws Exception
	{
		final JButton button = find( c -> c instanceof JButton && "Check Out".equals( ( (JButton) c ).getText() ) && c.isEnabled() );
		SwingUtilities.invokeLater( button::doClick );
	}

	/**
	 * Writes the comment into the check-in or checkpoint dialog, presses OK and closes the
	 * server's answer.
	 */
	private static void comment( final String text ) throws Exception
	{
		final CheckinCommentDialog dialog = find( c -> c instanceof CheckinCommentDialog );
		final JTextArea area = find( c -> c instanceof JTextArea && c.isEnabled() && ( (JTextArea) c ).isEditable()
			&& SwingUtilities.isDescendingFrom( c, dialog ) );
		SwingUtilities.invokeAndWait( () -> {
			area.setText( text );
			dialog.performOKAction();
		} );
		final JOptionPane answer = find( c -> c instanceof JOptionPane );
		SwingUtilities.invokeAndWait( () -> answer.setValue( JOptionPane.OK_OPTION ) );
	}
}
