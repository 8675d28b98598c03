/*
 * Checks the allowed-imports setting through the real preferences dialog. It first sets up the
 * same state scripting start-up does: test flag, temporary configuration folder, a preferences
 * node of its own, and the security manager. It shows that a script importing
 * java.lang.reflect.Method is refused, then opens the preferences panel on the event thread,
 * selects the Scripting node, adds a row, types a wildcard and presses the confirming button. The
 * committed preference and a compile and run that now succeed confirm the change, and the script's
 * pause 0 shows that the utility methods are there. waitForDialog is also used by FieldTest.
 */
package com.dornelix.scripting.ui.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dornelix.general.core.api.adaptable.IAdaptable;
import com.dornelix.general.core.iapi.preferences.IHasPreferences;
import com.dornelix.general.core.iapi.preferences.SubxPreferences;
import com.dornelix.general.ui.iapi.UIUtilities;
import com.dornelix.general.ui.iapi.preferences.PreferencesNode;
import com.dornelix.general.ui.iapi.preferences.PreferencesPanel;
import com.dornelix.general.ui.iapi.widgets.Tree;
import com.dornelix.scripting.core.api.XGroovyContext;
import com.dornelix.scripting.core.api.XGroovyFactory;
import com.dornelix.scripting.core.api.XScriptingPreferences;
import com.dornelix.scripting.core.internal.GroovyFactoryImpl;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.codehaus.groovy.control.CompilationFailedException;
import org.junit.Test;

/**
 * J35 and J6 in the window: the scripting pane of the preferences dialog adds an allowed import,
 * and a script that the import check refused before compiles after OK; every script gets the
 * utility methods (pause, ask, alert) of the scripting UI.
 */
public class ScriptingPreferencesPaneTest
{
	@Test
	public void allowedImportAddedInThePaneLetsTheScriptCompile() throws Exception
	{
		// These steps match ScriptingTestSetup, but with a different preferences root node, so the
		// imports stored here stay apart from the core tests' imports.
		System.setProperty( "test.automated", "true" );
		System.setProperty( "subx.userConfigurationDirectory", Files.createTempDirectory( "scripting" ).toString() );
		SubxPreferences.instance().setPreferencesRootNode( "com/dornelix/test/scriptingui" );
		GroovyFactoryImpl.ensureSecurityManagerLoaded();
		final XScriptingPreferences preferences = XScriptingPreferences.getPreferences();
		// Committing an empty list guarantees the refusal below, whatever an earlier run stored.
		preferences.setAllowedImports( List.of() );
		preferences.commit();
		final XGroovyContext context = XGroovyFactory.cInstance.getGroovyContext( IAdaptable.cNullAdaptable );
		final String script = "import java.lang.reflect.Method\npause 0\nMethod.simpleName";
		try
		{
			XGroovyFactory.cInstance.compileScript( context, script );
			fail();
		}
		catch( final CompilationFailedException e )
		{
			assertTrue( e.getMessage(), e.getMessage().contains( "Importing [java.lang.reflect.Method] is not allowed" ) );
		}

		// invokeLater lets the test thread go on to poll for the dialog instead of waiting on the
		// event thread. The anonymous IHasPreferences gives no parent frame.
		SwingUtilities.invokeLater( () -> new PreferencesPanel().run( new IHasPreferences()
		{
			public JFrame getParentFrame()
			{
				return null;
			}

			public void preferencesChanged()
			{
			}
		} ) );
		final JDialog dialog = waitForDialog();
		// The tree, table and button work all runs in one block on the event thread; doClick
		// handles the OK before this call returns, so the assertions after it see the committed
		// result.
		SwingUtilities.invokeAndWait( () -> {
			final Tree<?> tree = UIUtilities.findDescendant( dialog, Tree.class );
			final TreeModel model = tree.getModel();
			// The path runs from the root to its direct child named Scripting, and selecting that
			// node shows the scripting pane.
			tree.setSelectionPath( new TreePath( new Object[] { model.getRoot(), child( model, model.getRoot(), "Scripting" ) } ) );
			button( dialog, "+" ).doClick();
			final JTable table = UIUtilities.findDescendant( dialog, JTable.class );
			// The list was committed empty, so the row added by + is expected at row 0, column 0.
			table.editCellAt( 0, 0 );
			( (JTextField) table.getEditorComponent() ).setText( "java.lang.reflect.*" );
			// Until editing is stopped, the typed text stays in the editor and is not yet in the
			// table model that the confirming button reads.
			table.getCellEditor().stopCellEditing();
			// The confirming button is found by its localized label from the general preferences
			// messages, not by a fixed text.
			button( dialog, com.dornelix.general.ui.iapi.preferences.Messages.getString( "PreferencesPanel0" ) ).doClick();
		} );
		assertEquals( List.of( "java.lang.reflect.*" ), XScriptingPreferences.getPreferences().getAllowedImports() );
		assertEquals( "Method", XGroovyFactory.cInstance.compileScript( context, script ).newInstance().run() );
	}

	/**
	 * Scans the children of parent by PreferencesNode name. Each child is cast to PreferencesNode,
	 * and when no child matches, the test fails with an AssertionError naming the node.
	 */
	private static Object child( final TreeModel model, final Object parent, final String name )
	{
		for( int i = 0; i < model.getChildCount( parent ); i++ )
			if( name.equals( ( (PreferencesNode) model.getChild( parent, i ) ).getName() ) )
				return model.getChild( parent, i );
		throw new AssertionError( "No preferences node " + name );
	}

	/**
	 * Works like FieldTest's button search but matches on button text; the first match in
	 * depth-first order wins, and null means none.
	 */
	private static AbstractButton button( final Container container, final String text )
	{
		for( final Component c : container.getComponents() )
		{
			if( c instanceof AbstractButton && text.equals( ( (AbstractButton) c ).getText() ) )
				return (AbstractButton) c;
			final AbstractButton inner = c instanceof Container ? button( (Container) c, text ) : null;
			if( inner != null )
				return inner;
		}
		return null;
	}

	/**
	 * Polls up to 100 times with 100 ms sleeps, about ten seconds in all, reading the window list
	 * on the event thread. If several dialogs are showing, the last one in the list is kept, and
	 * null is returned when none appears in time.
	 */
	static JDialog waitForDialog() throws Exception
	{
		final AtomicReference<JDialog> found = new AtomicReference<JDialog>();
		for( int i = 0; i < 100 && found.get() == null; i++ )
		{
			Thread.sleep( 100 );
			SwingUtilities.invokeAndWait( () -> {
				for( final Window w : Window.getWindows() )
					if( w instanceof JDialog && w.isShowing() )
						found.set( (JDialog) w );
			} );
		}
		return found.get();
	}
}
