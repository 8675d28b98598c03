package com.sytalin.scripting.ui.internal;

import com.sytalin.engine.api.QMatrix;
import com.sytalin.scripting.ui.iapi.GroovyTextArea;
import com.sytalin.ui.internal.AbstractProgramWindowTest;
import com.sytalin.ui.internal.FormulaJobTest;
import com.sytalin.ui.internal.general.ModelFrame;
import com.dornelix.general.core.api.region.XCoordinate;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JToolBar;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * J35: in a freshly started program, a new scripted action chosen in the Scripting menu sets a cell
 * through a selection of the matrix's view, under the permissions scripts get.
 */
public class ScriptedActionSelectionJobTest extends AbstractProgramWindowTest
{
	@Test
	public void firstScriptedActionSetsACellThroughASelection() throws Exception
	{
		ProgramPolicy.install();
		final ModelFrame frame = openNewModel();
		final QMatrix matrix = frame.getModel().getMatrices().get( 0 );
		fire( frame, "com.sytalin.scripting.ui.ShowScripts" );
		final ScriptToolpane pane = find( c -> c instanceof ScriptToolpane );
		final JToolBar toolbar = find( c -> c instanceof JToolBar && SwingUtilities.isDescendingFrom( c, pane ) );
		// New Library, New Script, ...
		SwingUtilities.invokeLater( ( (AbstractButton) toolbar.getComponent( 1 ) )::doClick );
		final GroovyTextArea area = find( c -> c instanceof GroovyTextArea && SwingUtilities.getAncestorOfClass( ScriptedActionEditorComponent.class, c ) != null );
		final ScriptedActionEditorComponent editor = (ScriptedActionEditorComponent) SwingUtilities.getAncestorOfClass( ScriptedActionEditorComponent.class, area );
		// typed once the new script's task is done, and committed with the editor's commit button
		whenIdle( frame, () -> {
			editor.editor.setText( "|Matrix1::<1,1>|.value = 42" );
			editor.commitButton.doClick();
			return null;
		} );

		// Scripting > Script 1
		final JMenuItem[] item = new JMenuItem[1];
		FormulaJobTest.waitUntil( () -> ( item[0] = scriptItem( frame, "Script 1" ) ) != null );
		SwingUtilities.invokeLater( item[0]::doClick );
		FormulaJobTest.waitUntil( () -> matrix.getCell( XCoordinate.cFactory.createImmutableWithValues( new int[] { 0, 0 } ) ).getValue().getNumberValue() == 42 );
	}

	/** The item of the Scripting menu that runs the script of that name, or null */
	private static JMenuItem scriptItem( final ModelFrame frame, final String name )
	{
		for( final MenuElement menu : frame.getJMenuBar().getSubElements() )
			if( "Scripting".equals( ( (JMenu) menu ).getText() ) )
				for( final MenuElement element : ( (JMenu) menu ).getPopupMenu().getSubElements() )
					if( name.equals( ( (JMenuItem) element ).getText() ) )
						return (JMenuItem) element;
		return null;
	}
}
