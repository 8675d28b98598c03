package com.sytalin.scripting.ui.internal;

import com.sytalin.scripting.ui.iapi.GroovyTextArea;
import com.sytalin.ui.internal.AbstractProgramWindowTest;
import com.sytalin.ui.internal.FormulaJobTest;
import com.sytalin.ui.internal.general.ModelFrame;

import java.io.File;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.Test;

/**
 * J35: Scripting > Script File Editor opens a script file, the edited script runs and shows what it
 * printed, and File > Save writes the edit back to the file.
 */
public class ScriptFileMenuJobTest extends AbstractProgramWindowTest
{
	@Test
	public void editsRunsAndSavesAScriptFile() throws Exception
	{
		System.setProperty( "test.automated", "true" );
		final File file = Files.createTempFile( "answer", ".qscript" ).toFile();
		Files.writeString( file.toPath(), "println 6 * 7\n" );
		final ModelFrame frame = openNewModel();
		fire( frame, "com.sytalin.scripting.ui.EditScriptFile" );
		final GroovyTextArea area = find( c -> c instanceof GroovyTextArea && SwingUtilities.getAncestorOfClass( ModelFrame.class, c ) == null );
		final JFrame editor = (JFrame) SwingUtilities.getWindowAncestor( area );
		// File > Open...
		SwingUtilities.invokeLater( ScriptFileEditorJobTest.item( editor, 0, 1 )::doClick );
		final JFileChooser chooser = find( c -> c instanceof JFileChooser );
		onEventThread( () -> {
			chooser.setSelectedFile( file );
			chooser.approveSelection();
			return null;
		} );
		FormulaJobTest.waitUntil( () -> area.getText().equals( "println 6 * 7\n" ) );

		onEventThread( () -> {
			area.setText( "println 6 * 9\n" );
			return null;
		} );
		// Run > Run
		SwingUtilities.invokeLater( ScriptFileEditorJobTest.item( editor, 2, 0 )::doClick );
		// the notice that the script completed holds what it printed in its details
		final JDialog notice = find( c -> c instanceof JDialog && below( c, t -> t instanceof JTextComponent && String.valueOf( ( (JTextComponent) t ).getText() ).contains( "54" ) ) != null );
		// File > Save
		final AbstractButton save = ScriptFileEditorJobTest.item( editor, 0, 3 );
		onEventThread( () -> {
			notice.dispose();
			save.doClick();
			return null;
		} );
		assertEquals( "println 6 * 9\n", Files.readString( file.toPath() ) );
	}
}
