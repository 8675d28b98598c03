/*
 * Starts the program, creates a model window from the launch panel, runs the ManagePlugins action
 * in that window's context, checks that the plug-in manager opens with a list, then closes it.
 */
package com.sytalin.ui.internal;

import com.sytalin.ui.internal.general.ModelFrame;
import com.sytalin.ui.internal.menu.LaunchPanel;
import com.dornelix.general.ui.iapi.actions.AbstractSwingContextAction;
import com.dornelix.general.ui.iapi.actions.ActionRegistry;

import java.awt.event.ActionEvent;

import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * J8: the plug-in manager opens from its action in the model window (Tools menu) and lists the
 * plug-ins of its folder.
 */
public class PluginManagerJobTest extends AbstractProgramWindowTest
{
	@Test
	public void opensFromItsAction() throws Exception
	{
		start();
		// The launch panel is found before a document is created, so the program is up first.
		find( c -> c instanceof LaunchPanel );
		SwingUtilities.invokeLater( () -> Application.instance().createNewDocument() );
		final ModelFrame frame = find( c -> c instanceof ModelFrame );
		// The action is looked up against this frame's action context.
		final AbstractSwingContextAction<?> action = onEventThread( () -> ActionRegistry.instance().getAction( "ManagePlugins", frame.getActionContext() ) );
		assertNotNull( action );
		assertTrue( onEventThread( action::isEnabled ) );
		// Run later on the event thread, so a dialog it opens cannot block the test thread.
		SwingUtilities.invokeLater( () -> action.actionPerformed( new ActionEvent( this, ActionEvent.ACTION_PERFORMED, null ) ) );

		final PluginManager manager = find( c -> c instanceof PluginManager );
		// Only a list inside the manager counts.
		final JList<?> list = find( c -> c instanceof JList && SwingUtilities.isDescendingFrom( c, manager ) );
		assertNotNull( list.getModel() );
		onEventThread( () -> {
			SwingUtilities.getWindowAncestor( manager ).dispose();
			return null;
		} );
		assertFalse( onEventThread( manager::isShowing ) );
	}
}
