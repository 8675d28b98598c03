package com.sytalin.scripting.ui.internal;

import com.sytalin.core.api.view.QDocumentView;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.scripting.ui.iapi.GroovyTextArea;
import com.sytalin.ui.internal.AbstractProgramWindowTest;
import com.sytalin.ui.internal.FormulaJobTest;
import com.sytalin.ui.internal.general.ModelFrame;
import com.sytalin.ui.internal.spreadsheet.FormulaTable;

import javax.swing.AbstractButton;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * J35: Scripting > Scripts, New Functions opens the new function set's editor; the function written
 * there computes in a cell's formula, and the cell recalculates when the function's script changes.
 */
public class ScriptedFunctionCellJobTest extends AbstractProgramWindowTest
{
	@Test
	public void scriptedFunctionInACellRecalculates() throws Exception
	{
		System.setProperty( "test.automated", "true" );
		final ModelFrame frame = openNewModel();
		final QMatrix matrix = FormulaJobTest.build( frame );
		fire( frame, "com.sytalin.scripting.ui.ShowScripts" );
		final ScriptToolpane pane = find( c -> c instanceof ScriptToolpane );
		final JToolBar toolbar = find( c -> c instanceof JToolBar && SwingUtilities.isDescendingFrom( c, pane ) );
		// New Library, New Script, New Functions, ...
		SwingUtilities.invokeLater( ( (AbstractButton) toolbar.getComponent( 2 ) )::doClick );
		final GroovyTextArea area = find( c -> c instanceof GroovyTextArea && SwingUtilities.getAncestorOfClass( ScriptedFunctionSetEditorComponent.class, c ) != null );
		final ScriptedFunctionSetEditorComponent editor = (ScriptedFunctionSetEditorComponent) SwingUtilities.getAncestorOfClass( ScriptedFunctionSetEditorComponent.class, area );
		edit( editor, "double withTax(double x) { x * 1.2 }" );
		// the Scripts pane lists the function under its function set
		final JTree tree = find( c -> c instanceof JTree && SwingUtilities.isDescendingFrom( c, pane ) );
		FormulaJobTest.waitUntil( () -> tree.getModel().getChildCount( editor.getScript() ) == 1 );

		select( frame, frame.getModelDocument().getViews().get( 0 ) );
		FormulaJobTest.enterFormula( find( c -> c instanceof FormulaTable ), "Revenue = withTax(Price)" );
		FormulaJobTest.waitUntil( () -> FormulaJobTest.value( matrix, "Revenue" ) == 2.4 );

		select( frame, editor.ui.getDocumentView() );
		edit( editor, "double withTax(double x) { x * 1.5 }" );
		FormulaJobTest.waitUntil( () -> FormulaJobTest.value( matrix, "Revenue" ) == 3 );
	}

	/** Brings the view's tab to the front, as a click on the tab does */
	static void select( final ModelFrame frame, final QDocumentView view ) throws Exception
	{
		onEventThread( () -> {
			frame.findUIForView( view, true ).setSelected( true );
			return null;
		} );
	}

	/** Types the script into the editor and commits it with the editor's commit button */
	static void edit( final AbstractScriptEditorComponent editor, final String script ) throws Exception
	{
		onEventThread( () -> {
			editor.editor.setText( script );
			editor.commitButton.doClick();
			return null;
		} );
	}
}
