/*
 * Opens Tools > Preferences at the Scripting page and checks that the tree's first row is the
 * first pane. It adds an allowed import in the table, sets the time limit on the Timeouts page and
 * confirms with OK. The stored preferences must then hold both values, and a second opening of the
 * dialog must show them again. The helpers open, select and ok drive the dialog by preference node
 * names and by the OK button's text, and they touch Swing only through onEventThread or
 * invokeLater.
 */
package com.sytalin.scripting.ui.internal;

import com.sytalin.scripting.core.api.QScriptingPreferences;
import com.sytalin.ui.internal.AbstractProgramWindowTest;
import com.sytalin.ui.internal.general.ModelFrame;
import com.dornelix.general.ui.iapi.preferences.PreferencesNode;
import com.dornelix.general.ui.iapi.widgets.IntegerTextField;
import com.dornelix.general.ui.iapi.widgets.Tree;
import com.dornelix.scripting.core.api.XScriptingPreferences;

import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.junit.Test;

/**
 * J35: Tools > Preferences > Scripting shows the allowed imports, its Timeouts page the time
 * limits; what is entered there is kept after OK and shown again when the dialog opens next.
 * The dialog's tree starts with its panes (J6).
 */
public class ScriptingPreferencesJobTest extends AbstractProgramWindowTest
{
	@Test
	public void scriptingSettingsShownAndKept() throws Exception
	{
		System.setProperty( "test.automated", "true" );
		final ModelFrame frame = openNewModel();
		final JDialog dialog = open( frame, "Scripting" );
		// J6: the tree's first row is the first pane; its root stays hidden
		assertTrue( onEventThread( () -> {
			final Tree<?> tree = (Tree<?>) below( dialog, c -> c instanceof Tree );
			// With the root hidden, row 0 is the root's first child; if the root were shown, row 0
			// would be the root itself and this would be false.
			return tree.getPathForRow( 0 ).getLastPathComponent() == tree.getModel().getChild( tree.getModel().getRoot(), 0 );
		} ) );
		final JTable imports = find( c -> c instanceof JTable && SwingUtilities.isDescendingFrom( c, dialog ) );
		final AbstractButton add = find( c -> c instanceof AbstractButton && "+".equals( ( (AbstractButton) c ).getText() ) && SwingUtilities.isDescendingFrom( c, dialog ) );
		onEventThread( () -> {
			// Row 0 is the added row only if the table starts empty, which the single-entry list
			// expected after OK also requires. stopCellEditing hands the typed text to the table
			// model.
			add.doClick();
			imports.editCellAt( 0, 0 );
			( (JTextField) imports.getEditorComponent() ).setText( "java.lang.reflect.*" );
			return imports.getCellEditor().stopCellEditing();
		} );
		select( dialog, "Scripting", "Timeouts" );
		final IntegerTextField limit = find( c -> c instanceof IntegerTextField && SwingUtilities.isDescendingFrom( c, dialog ) );
		onEventThread( () -> {
			limit.setText( "30" );
			// The action event is fired after setText, as pressing Enter in the field would fire
			// it.
			limit.fireActionPerformed();
			return null;
		} );
		// Both values are read from the stored preferences only after ok has seen the dialog
		// close.
		ok( dialog );
		assertEquals( List.of( "java.lang.reflect.*" ), XScriptingPreferences.getPreferences().getAllowedImports() );
		assertEquals( 30, QScriptingPreferences.getPreferences().getScriptTimeout() );

		// The second opening shows what was stored, so both values have to survive OK and
		// reappear.
		final JDialog again = open( frame, "Scripting" );
		final JTable shown = find( c -> c instanceof JTable && SwingUtilities.isDescendingFrom( c, again ) );
		assertEquals( "java.lang.reflect.*", onEventThread( () -> shown.getValueAt( 0, 0 ) ) );
		select( again, "Scripting", "Timeouts" );
		final IntegerTextField shownLimit = find( c -> c instanceof IntegerTextField && SwingUtilities.isDescendingFrom( c, again ) );
		assertEquals( "30", onEventThread( shownLimit::getText ) );
		ok( again );
	}

	/** Opens Tools > Preferences and selects the page at the path */
	private JDialog open( final ModelFrame frame, final String... path ) throws Exception
	{
		fire( frame, "Preferences" );
		// The preferences dialog is told apart from any other dialog by having a Tree inside it.
		final JDialog dialog = find( c -> c instanceof JDialog && below( c, t -> t instanceof Tree ) != null );
		select( dialog, path );
		return dialog;
	}

	private static void select( final JDialog dialog, final String... path ) throws Exception
	{
		onEventThread( () -> {
			final Tree<?> tree = (Tree<?>) below( dialog, c -> c instanceof Tree );
			final TreeModel model = tree.getModel();
			// The walk starts at the root and, for each name, goes down into the first child whose
			// PreferencesNode name equals it. For Scripting then Timeouts this gives root,
			// Scripting, Timeouts. A name with no matching child is skipped, and the path stays at
			// the last node it reached.
			TreePath selection = new TreePath( model.getRoot() );
			for( final String name : path )
				for( int i = 0; i < model.getChildCount( selection.getLastPathComponent() ); i++ )
					if( name.equals( ( (PreferencesNode) model.getChild( selection.getLastPathComponent(), i ) ).getName() ) )
					{
						selection = selection.pathByAddingChild( model.getChild( selection.getLastPathComponent(), i ) );
						// Only the first child of that name is taken, and the loop moves on to the
						// next name.
						break;
					}
			tree.setSelectionPath( selection );
			return null;
		} );
	}

	private void ok( final JDialog dialog ) throws Exception
	{
		// The OK button is found by the text that the PreferencesPanel0 key gives.
		final String label = com.dornelix.general.ui.iapi.preferences.Messages.getString( "PreferencesPanel0" );
		final AbstractButton ok = find( c -> c instanceof AbstractButton && label.equals( ( (AbstractButton) c ).getText() ) && SwingUtilities.isDescendingFrom( c, dialog ) );
		// The click goes through invokeLater so that a modal dialog cannot block the test thread.
		// The dialog is then polled up to 300 times at 100 ms, which is 30 s, until it stops
		// showing.
		SwingUtilities.invokeLater( ok::doClick );
		for( int ct = 0; ct < 300 && onEventThread( dialog::isShowing ); ct++ )
			Thread.sleep( 100 );
		assertFalse( onEventThread( dialog::isShowing ) );
	}
}
