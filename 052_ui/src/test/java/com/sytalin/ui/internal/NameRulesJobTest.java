package com.sytalin.ui.internal;

import com.sytalin.engine.api.QNode;
import com.dornelix.general.ui.iapi.editors.AbstractTextCellEditorComponent;

import java.util.List;

import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * J14 the naming rules the structure edits rest on: an item renamed in the row header to the name
 * of another item of its category, or to a blank name, keeps its name (the editor beeps); a
 * matrix renamed in the model browser to another matrix's name keeps its name too.
 */
public class NameRulesJobTest extends AbstractStructureJobTest
{
	@Test
	public void refusesTakenAndBlankNames() throws Exception
	{
		openGrid();
		build( () -> rows().createChildItem( "B2" ) );
		final QNode b2 = rows().getItemAt( 1 );
		rename( b2, "B1" );
		rename( b2, " " );
		assertEquals( List.of( "B1", "B2" ), items( rows() ) );
		rename( b2, "B3" );
		assertEquals( List.of( "B1", "B3" ), items( rows() ) );
		assertShows( List.of( "B1", "B3" ), this::shownRows );

		build( () -> frame.getModelDocument().doInsertTable( frame.getModelDocument().getRoot(), 1 ) );
		final JTree tree = clickBrowser( 1 );
		fire( frame, "BrowserRename" );
		final JTextField editor = find( c -> c instanceof JTextField && SwingUtilities.isDescendingFrom( c, tree ) );
		onEventThread( () -> {
			editor.setText( "Matrix1" );
			editor.postActionEvent();
			return null;
		} );
		await( "the edit ended", () -> !editor.isShowing() );
		assertEquals( "Matrix2", frame.getModel().getMatrices().get( 1 ).getName() );
		assertShows( List.of( "Matrix1", "Matrix2*" ), this::browserRows );
	}

	/** Types the name into the row header's editor on the node, as a user does, and ends the edit */
	private void rename( final QNode node, final String name ) throws Exception
	{
		select( node );
		onEventThread( () -> grid.getRowHeader().handleInputEvent( null ) );
		final AbstractTextCellEditorComponent<?> editor = find( c -> c instanceof AbstractTextCellEditorComponent );
		onEventThread( () -> {
			editor.setText( name );
			editor.stopEditing();
			return null;
		} );
		await( "the edit ended", () -> !editor.isShowing() );
	}
}
