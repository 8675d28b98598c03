package com.sytalin.ui.internal;

import com.sytalin.ui.internal.general.ModelFrame;
import com.sytalin.ui.internal.inspector.FunctionToolPane;

import java.io.File;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.jdesktop.swingx.JXHyperlink;
import org.junit.Test;

/**
 * J9 and J23: a saved model gains two perspectives, one with the functions pane and one without,
 * which mark it changed; Close asks to save it, Yes saves it, and opened again from the launch
 * panel its Perspectives menu offers both, and each brings back its panes.
 */
public class SavedPerspectivesJobTest extends AbstractProgramWindowTest
{
	@Test
	public void perspectivesSaveAndReopen() throws Exception
	{
		final File file = new File( DocumentsJobTest.folder(), "perspectives.model" );
		final ModelFrame frame = openNewModel();
		fire( frame, "DocSaveAs" );
		DocumentsJobTest.choose( find( c -> c instanceof JFileChooser ), file );
		find( c -> c == frame && file.equals( frame.getFile() ) && !frame.isDirty() );

		fire( frame, "DocShowFunctionTool" );
		waitForFunctions( frame, true );
		savePerspective( frame, "Work" );
		fire( frame, "DocShowFunctionTool" );
		waitForFunctions( frame, false );
		savePerspective( frame, "Plain" );
		assertTrue( "saving a perspective marks the model changed", onEventThread( frame::isDirty ) );
		fire( frame, "DocClose" );
		FilterJobTest.press( find( c -> c instanceof JOptionPane ), UIManager.getString( "OptionPane.yesButtonText" ) );
		final JXHyperlink recent = find( c -> c instanceof JXHyperlink && file.getName().equals( ( (JXHyperlink) c ).getText() ) );
		SwingUtilities.invokeLater( recent::doClick );
		final ModelFrame opened = find( c -> c instanceof ModelFrame && file.equals( ( (ModelFrame) c ).getFile() ) );

		waitForFunctions( opened, false );
		PerspectivesJobTest.click( perspectiveItem( opened, "Work" ) );
		waitForFunctions( opened, true );
		PerspectivesJobTest.click( perspectiveItem( opened, "Plain" ) );
		waitForFunctions( opened, false );
	}

	/** View > Perspectives > Save Perspective...: the layout kept under the name, which the menu then offers */
	private void savePerspective( final ModelFrame frame, final String name ) throws Exception
	{
		fire( frame, "DocSavePerspective" );
		final JComboBox<?> field = find( c -> c instanceof JComboBox && ( (JComboBox<?>) c ).isEditable()
			&& SwingUtilities.getWindowAncestor( c ) instanceof JDialog );
		onEventThread( () -> {
			field.getEditor().setItem( name );
			return null;
		} );
		PerspectivesJobTest.click( PerspectivesJobTest.button( SwingUtilities.getWindowAncestor( field ), "ok" ) );
		perspectiveItem( frame, name );
	}

	/** The Perspectives menu's item of the name, once the menu offers it */
	private static JMenuItem perspectiveItem( final ModelFrame frame, final String name ) throws Exception
	{
		JMenuItem item = null;
		for( int ct = 0; ct < 100 && item == null; ct++ )
		{
			item = (JMenuItem) onEventThread( () -> PerspectivesJobTest.child( frame.getJMenuBar(), c -> c instanceof JMenuItem
				&& name.equals( ( (JMenuItem) c ).getText() ) ) );
			if( item == null )
				Thread.sleep( 100 );
		}
		assertNotNull( "no perspective " + name, item );
		return item;
	}

	/** Waits until the functions pane shows in the window, or is gone from it */
	private static void waitForFunctions( final ModelFrame frame, final boolean shown ) throws Exception
	{
		for( int ct = 0; ct < 100 && ( onEventThread( () -> below( frame, c -> c instanceof FunctionToolPane && c.isShowing() ) ) != null ) != shown; ct++ )
			Thread.sleep( 100 );
		assertEquals( shown, onEventThread( () -> below( frame, c -> c instanceof FunctionToolPane && c.isShowing() ) ) != null );
	}
}
