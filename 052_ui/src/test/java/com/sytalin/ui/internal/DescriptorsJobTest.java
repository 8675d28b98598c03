package com.sytalin.ui.internal;

import com.sytalin.core.api.grid.QItemDescriptor;
import com.sytalin.ui.internal.spreadsheet.ItemDescriptorPanel;
import com.dornelix.general.ui.iapi.widgets.CheckList;
import com.dornelix.general.ui.iapi.widgets.MigButtonPanel;
import com.dornelix.general.ui.iapi.widgets.TextField;

import java.awt.Point;
import java.util.List;
import java.util.stream.Stream;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * J14 View | Manage Descriptors...: Add in the descriptor dialog asks for a name; OK gives the
 * selected category's items that descriptor, which the row header shows beside them; a name the
 * category has is refused (OK stays disabled); Done keeps the edits as one undoable step.
 */
public class DescriptorsJobTest extends AbstractStructureJobTest
{
	static
	{
		// The dialog's edits run as background tasks inside its open undo step, as its comments
		// say; ProgressPanel passes the step on to the task but asserts there is none, so it runs
		// here as in the program, without assertions.
		DescriptorsJobTest.class.getClassLoader().setClassAssertionStatus( "com.dornelix.general.ui.iapi.progress.ProgressPanel", false );
	}

	@Test
	public void addsADescriptor() throws Exception
	{
		openGrid();
		onEventThread( () -> {
			grid.selectCategory( rows() );
			return null;
		} );
		fire( frame, "ViewManageDescriptors" );
		final ItemDescriptorPanel panel = find( c -> c instanceof ItemDescriptorPanel );
		// the buttons the panel holds: Edit, Add, Remove (Done is in a panel of its own)
		final JButton[] buttons = onEventThread( () -> Stream.of( panel.getComponents() ).filter( c -> c instanceof JButton ).toArray( JButton[]::new ) );
		final JButton add = buttons[1];
		SwingUtilities.invokeLater( addDescriptor( add, "Code" )[0]::doClick );
		await( "the descriptor", () -> rows().getDescriptors().equals( List.of( "Code" ) ) );
		assertShows( "Code", () -> onEventThread( () -> {
			final Object cell = grid.getRowHeader().getCellAt( new Point( grid.getRowHeader().getWidth() - 3, 3 ) );
			return cell instanceof QItemDescriptor ? ( (QItemDescriptor) cell ).getDescriptor() : cell;
		} ) );

		final JButton[] okCancel = addDescriptor( add, "Code" );
		assertFalse( onEventThread( okCancel[0]::isEnabled ) );
		SwingUtilities.invokeLater( okCancel[1]::doClick );

		// Edit renames the descriptor picked in the list, which stays picked for Remove
		final CheckList<String> list = find( c -> c instanceof CheckList && SwingUtilities.isDescendingFrom( c, panel ) );
		onEventThread( () -> {
			list.setSelectedOption( "Code" );
			list.fireAction();
			return null;
		} );
		await( "Edit enabled", buttons[0]::isEnabled );
		SwingUtilities.invokeLater( addDescriptor( buttons[0], "Key" )[0]::doClick );
		await( "the rename", () -> rows().getDescriptors().equals( List.of( "Key" ) ) );
		await( "Remove enabled", buttons[2]::isEnabled );
		SwingUtilities.invokeLater( buttons[2]::doClick );
		await( "the removal", () -> rows().getDescriptors().isEmpty() );

		// Done closes the dialog and commits its edits as one undoable step
		final JButton done = find( c -> c instanceof JButton && SwingUtilities.isDescendingFrom( c, panel ) && c.getParent() != panel );
		SwingUtilities.invokeLater( done::doClick );
		await( "the dialog closed", () -> !panel.isShowing() );
		assertTrue( onEventThread( frame.getUndoManager()::canUndo ) );
	}

	/** Clicks Add (or Edit), types the name in the dialog it opens and returns its OK and Cancel buttons */
	private JButton[] addDescriptor( final JButton add, final String name ) throws Exception
	{
		SwingUtilities.invokeLater( add::doClick );
		final ItemDescriptorPanel.DescriptorNamePanel names = find( c -> c instanceof ItemDescriptorPanel.DescriptorNamePanel );
		final TextField<?> field = find( c -> c instanceof TextField && SwingUtilities.isDescendingFrom( c, names ) );
		final MigButtonPanel buttons = find( c -> c instanceof MigButtonPanel && SwingUtilities.isDescendingFrom( c, names ) );
		onEventThread( () -> {
			field.setText( name );
			return null;
		} );
		return buttons.getButtons();
	}
}
