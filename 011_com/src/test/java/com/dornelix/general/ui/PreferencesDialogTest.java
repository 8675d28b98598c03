/*
 * Opens the preferences dialog for an owner with no parent frame. On the event thread it then
 * reads the names of the tree's top-level nodes and selects each row in turn, so every pane gets
 * built. The dialog is disposed even if this fails, and the names must include the four expected
 * panes.
 */
package com.dornelix.general.ui;

import static org.junit.Assert.assertTrue;

import com.dornelix.general.core.iapi.preferences.IHasPreferences;
import com.dornelix.general.ui.iapi.UIUtilities;
import com.dornelix.general.ui.iapi.preferences.PreferencesPanel;
import com.dornelix.general.ui.iapi.widgets.Tree;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeModel;

import org.junit.Test;

/**
 * J6: the preferences dialog opens with the registered panes, and each pane shows when chosen.
 */
public class PreferencesDialogTest
{
	@Test
	public void preferencesDialogOpensWithItsPanes() throws Exception
	{
		final IHasPreferences owner = new IHasPreferences()
		{
			@Override
			public JFrame getParentFrame()
			{
				return null;
			}

			@Override
			public void preferencesChanged()
			{
			}
		};
		SwingUtilities.invokeLater( () -> new PreferencesPanel().run( owner ) );
		final JDialog dialog = WindowTests.waitForDialog( JPanel.class );
		final List<String> names = new ArrayList<String>();
		try
		{
			SwingUtilities.invokeAndWait( () -> {
				final Tree<?> tree = UIUtilities.findDescendant( dialog, Tree.class );
				final TreeModel model = tree.getModel();
				final Object root = model.getRoot();
				// Only the root's direct children are read, and deeper nodes are neither named nor
				// selected.
				for( int i = 0; i < model.getChildCount( root ); i++ )
				{
					names.add( model.getChild( root, i ).toString() );
					// Choosing a node builds and shows its pane.
					tree.setSelectionRow( i );
				}
			} );
		}
		finally
		{
			// Disposing in finally keeps a failed lookup from leaving the dialog open for later
			// tests.
			SwingUtilities.invokeAndWait( dialog::dispose );
		}
		assertTrue( names.toString(), names.containsAll( List.of( "Fonts", "Print", "Lookup", "Proxy" ) ) );
	}
}
