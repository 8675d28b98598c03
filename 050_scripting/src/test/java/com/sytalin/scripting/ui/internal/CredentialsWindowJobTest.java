/*
 * Starts the publishing server and creates an account on it, then enters the same URL, user name
 * and password in the credential manager pane of a new model. After OK it checks that the model's
 * credentials manager holds them. A console script then publishes the model to that URL, and the
 * test waits until the publisher's configuration holds a model id. The server started here is
 * stopped in tearDown.
 */
package com.sytalin.scripting.ui.internal;

import com.sytalin.publisher.core.iapi.Publisher;
import com.sytalin.scripting.core.api.QScriptingCredentialsManager;
import com.sytalin.scripting.ui.iapi.GroovyTextArea;
import com.sytalin.scripting.ui.internal.security.ScriptingCredentialManagerPane;
import com.sytalin.stubs.publisher.PublishingServer;
import com.sytalin.ui.internal.AbstractProgramWindowTest;
import com.sytalin.ui.internal.FormulaJobTest;
import com.sytalin.ui.internal.general.ModelFrame;

import java.awt.Component;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * J35: Scripting > Script Credentials stores a URL's user name and password in the model; a script
 * run in the console signs in to that URL with them (it publishes the model to the stand-in
 * publishing server, which refuses anyone else).
 */
public class CredentialsWindowJobTest extends AbstractProgramWindowTest
{
	@Override
	public void tearDown() throws Exception
	{
		PublishingServer.stop();
		super.tearDown();
	}

	@Test
	public void storedCredentialsSignTheScriptIn() throws Exception
	{
		System.setProperty( "test.automated", "true" );
		// The base URL is built from the port that start returns when given 0.
		final String base = "http://127.0.0.1:" + PublishingServer.start( 0 );
		final ModelFrame frame = openNewModel();
		final Publisher publisher = Publisher.getPublisher( frame.getModelDocument() );
		publisher.getConfiguration().setUrl( base );
		// The account has to exist on the server before the script signs in, because the server
		// refuses anyone else.
		assertTrue( publisher.createAccount( Map.of( "Username", "ann", "password", "secret" ) ) );

		fire( frame, "com.sytalin.scripting.ui.ShowCredentials" );
		final ScriptingCredentialManagerPane pane = find( c -> c instanceof ScriptingCredentialManagerPane );
		final String inModel = com.sytalin.scripting.ui.internal.security.Messages.getString( "ScriptingCredentialManagerPane.EmbeddedInModelLabel" );
		final Component section = onEventThread( () -> {
			final List<Component> parts = List.of( pane.getComponents() );
			// The in-model fields lie in the pane child that follows the label with the
			// embedded-in-model text, found through Messages, so the sibling after that label is
			// taken. If the label were not a direct child of the pane, indexOf would give -1 and
			// the first child would be taken.
			return parts.get( parts.indexOf( below( pane, c -> c instanceof JLabel && inModel.equals( ( (JLabel) c ).getText() ) ) ) + 1 );
		} );
		final JTextField url = find( c -> c instanceof JTextField && SwingUtilities.isDescendingFrom( c, section ) );
		// JPasswordField is a JTextField, so it is excluded by hand, and so is the URL field; what
		// remains in the section is the user field.
		final JTextField user = find( c -> c instanceof JTextField && c != url && !( c instanceof JPasswordField ) && SwingUtilities.isDescendingFrom( c, section ) );
		final JPasswordField password = find( c -> c instanceof JPasswordField && SwingUtilities.isDescendingFrom( c, section ) );
		final JButton ok = find( c -> c instanceof JButton && "ok".equals( c.getName() ) && SwingUtilities.isDescendingFrom( c, pane ) );
		onEventThread( () -> {
			url.setText( base );
			user.setText( "ann" );
			password.setText( "secret" );
			// All four steps run in one event-thread task, so the texts are in the fields before
			// the OK click reads them.
			ok.doClick();
			return null;
		} );
		// The pane stops showing once OK has gone through; only after that are the credentials
		// read back from the model.
		FormulaJobTest.waitUntil( () -> !pane.isShowing() );
		assertEquals( "ann", QScriptingCredentialsManager.getCredentialsManager( frame.getModel() ).getCredentials( base ).getUsername() );

		fire( frame, "com.sytalin.scripting.ui.ShowConsole" );
		final GroovyTextArea area = find( c -> c instanceof GroovyTextArea && SwingUtilities.getAncestorOfClass( Console.class, c ) != null );
		onEventThread( () -> {
			area.setText( "model.publish( 'Forecast' ).toServer( '" + base + "' )" );
			area.getActionMap().get( "run-script" ).actionPerformed( null );
			return null;
		} );
		// A model id appears on the publisher's configuration only as the result of a publish,
		// which here needs the stored credentials to sign in.
		FormulaJobTest.waitUntil( () -> publisher.getConfiguration().getModelId() != null );
	}
}
