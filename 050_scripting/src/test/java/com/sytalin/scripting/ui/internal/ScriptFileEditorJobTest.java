/*
 * Holds three tests around scripts. The first opens a file through the editor's menus and file
 * chooser, runs it and looks for its output. The second feeds one line to the token maker and
 * joins the lexemes of its VARIABLE tokens. The third opens the repository library list for a
 * proxy model frame, presses Delete and closes the confirmation without answering. Menu items are
 * reached by position through item, so any change to the order of the editor's menus changes which
 * item a test clicks.
 */
package com.sytalin.scripting.ui.internal;

import com.sytalin.scripting.ui.iapi.GroovyTextArea;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.dornelix.general.core.api.preferences.IConfiguration;
import com.dornelix.general.core.api.preferences.IConfigurationNode;

import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.swing.text.Segment;

import org.fife.ui.rsyntaxtextarea.Token;
import org.fife.ui.rsyntaxtextarea.TokenTypes;

import org.junit.Test;

/**
 * J35: the script file editor opens a Groovy file and runs it; what the script prints is shown. Its
 * text area shows the |selection| shorthand apart from the Groovy around it. A library file of the
 * repository stays when the question whether to delete it is closed unanswered.
 */
public class ScriptFileEditorJobTest extends AbstractScriptingWindowTest
{
	@Test
	public void opensAndRunsAScriptFile() throws Exception
	{
		final File file = Files.createTempFile( "answer", ".qscript" ).toFile();
		Files.writeString( file.toPath(), "println 6 * 7\n" );
		final AtomicReference<ScriptFileEditor> editor = new AtomicReference<>();
		// The editor is created and shown on the event thread without waiting, and find then polls
		// until its text area is showing.
		SwingUtilities.invokeLater( () -> {
			editor.set( new ScriptFileEditor() );
			editor.get().setVisible( true );
		} );
		final GroovyTextArea area = find( c -> c instanceof GroovyTextArea && c.isShowing() );
		final JFrame frame = (JFrame) SwingUtilities.getWindowAncestor( area );
		// Menu 0, item 1, is clicked through invokeLater, so a modal file chooser it opens does
		// not block the test thread.
		SwingUtilities.invokeLater( item( frame, 0, 1 )::doClick );
		final JFileChooser chooser = find( c -> c instanceof JFileChooser );
		onEventThread( () -> {
			chooser.setSelectedFile( file );
			chooser.approveSelection();
			return null;
		} );
		// The file's text can arrive after approveSelection returns, so it is polled up to 100
		// times at 100 ms, which is 10 s, before the assert.
		for( int ct = 0; ct < 100 && !onEventThread( area::getText ).equals( "println 6 * 7\n" ); ct++ )
			Thread.sleep( 100 );
		assertEquals( "println 6 * 7\n", onEventThread( area::getText ) );
		assertTrue( frame.getTitle().contains( file.getName() ) );

		// Menu 2, item 0, runs the script. Its output is any other text component whose text holds
		// 42, the result of println 6 * 7.
		SwingUtilities.invokeLater( item( frame, 2, 0 )::doClick );
		final JTextComponent output = find( c -> c instanceof JTextComponent && !( c instanceof GroovyTextArea ) && ( (JTextComponent) c ).getText().contains( "42" ) );
		onEventThread( () -> {
			SwingUtilities.getWindowAncestor( output ).dispose();
			frame.dispose();
			return null;
		} );
		// After both dispose calls, the editor frame must not be a showing window.
		for( final Window w : Window.getWindows() )
			assertFalse( w == frame && w.isShowing() );
	}

	/**
	 * The index-th item of the menu at menuIndex in the frame's menu bar.
	 */
	static AbstractButton item( final JFrame frame, final int menuIndex, final int index ) throws Exception
	{
		// getMenuComponent counts every component of the menu, separators included, so the indexes
		// are positions in the menu and not counts of items.
		return onEventThread( () -> (AbstractButton) frame.getJMenuBar().getMenu( menuIndex ).getMenuComponent( index ) );
	}

	@Test
	public void highlightsSelections() throws Exception
	{
		final String line = "x = |Sales::Jan| || y // |z|";
		final StringBuilder selections = new StringBuilder();
		// With TokenTypes.NULL as the previous line's type, the line starts outside any multi-line
		// token. The loop stops at the end-of-line token, which is not paintable. Here
		// |Sales::Jan| is the one VARIABLE token, and neither the || operator nor |z| inside the
		// line comment is one, so the joined lexemes are exactly |Sales::Jan|.
		for( Token t = new SytalinActionTokenMaker().getTokenList( new Segment( line.toCharArray(), 0, line.length() ), TokenTypes.NULL, 0 ); t != null && t.isPaintable(); t = t.getNextToken() )
			if( t.getType() == TokenTypes.VARIABLE )
				selections.append( t.getLexeme() );
		assertEquals( "|Sales::Jan|", selections.toString() );
	}

	/** Closing the question whether to delete a library of the repository keeps its file */
	@Test
	public void closingTheDeleteQuestionKeepsTheLibrary() throws Exception
	{
		// An empty Kept.qsl is written into the plug-in's user configuration, so the library list
		// has a file to offer for deletion.
		final IConfigurationNode node = IConfiguration.cFactory.create().getUserConfigurationNode( Activator.getInstance().getId(), "Kept.qsl" );
		node.getOutputStream().close();
		final JFrame owner = new JFrame();
		// Each call on this QModelDocumentFrame proxy returns the plain JFrame, whatever the
		// method.
		final QModelDocumentFrame frame = (QModelDocumentFrame) Proxy.newProxyInstance( getClass().getClassLoader(), new Class<?>[] { QModelDocumentFrame.class }, ( p, m, a ) -> owner );
		// The action is started without waiting, because it shows the list and the test has to go
		// on driving the list.
		SwingUtilities.invokeLater( () -> new ImportScriptLibraryAction().getFileFromConfiguration( frame ) );
		final JList<?> list = find( c -> c instanceof JList );
		SwingUtilities.invokeLater( () -> {
			list.setSelectedIndex( 0 );
			// With the first entry selected, a Delete key press sent to the list asks whether to
			// delete that library.
			list.dispatchEvent( new KeyEvent( list, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED ) );
		} );
		final Window question = SwingUtilities.getWindowAncestor( find( c -> c instanceof JOptionPane ) );
		onEventThread( () -> {
			// WINDOW_CLOSING is the event the window's close button sends, so the question closes
			// without any of its buttons being chosen.
			question.dispatchEvent( new WindowEvent( question, WindowEvent.WINDOW_CLOSING ) );
			return null;
		} );
		// The file still existing after the question was closed is the outcome under test.
		assertTrue( onEventThread( node::exists ) );
		onEventThread( () -> {
			SwingUtilities.getWindowAncestor( list ).dispose();
			return null;
		} );
	}
}
