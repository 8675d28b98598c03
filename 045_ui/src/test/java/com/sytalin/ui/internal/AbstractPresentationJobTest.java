package com.sytalin.ui.internal;

import com.dornelix.canvas.ui.iapi.XInternalCanvasComponent;
import com.dornelix.general.ui.internal.property.PropertyInspectorWidget;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.jdesktop.swingx.JXTaskPane;

/**
 * The window tests of a presentation: a new one inserted on the grid's model, the tools of its
 * toolbar, clicks on its canvas and the Format pane's categories of what it selects.
 */
public abstract class AbstractPresentationJobTest extends AbstractStructureJobTest
{
	/** Inserts a presentation and brings its view to the front; its canvas, when its toolbar offers the tool */
	protected XInternalCanvasComponent newPresentation( final String toolId ) throws Exception
	{
		fire( frame, "InsertPresentationView" );
		await( "the presentation's toolbar", () -> button( frame, toolId ) != null );
		final AbstractButton tool = onEventThread( () -> button( frame, toolId ) );
		showView( tool );
		// the presentation's panel holds its toolbar and its canvas
		return find( c -> c instanceof XInternalCanvasComponent && SwingUtilities.isDescendingFrom( c, tool.getParent().getParent() ) );
	}

	/** Chooses the tool of the presentation's toolbar, as a click on it does */
	protected void choose( final String toolId ) throws Exception
	{
		final AbstractButton tool = onEventThread( () -> button( frame, toolId ) );
		await( toolId, tool::isEnabled );
		SwingUtilities.invokeLater( tool::doClick );
		await( toolId + " chosen", tool::isSelected );
	}

	/** The Format pane of the window, once its category shows the property */
	protected PropertyInspectorWidget formatPane( final String group, final String label ) throws Exception
	{
		final PropertyInspectorWidget pane = find( c -> c instanceof PropertyInspectorWidget && SwingUtilities.getWindowAncestor( c ) == frame );
		await( group + ": " + label, () -> row( pane, group, label ) >= 0 );
		return pane;
	}

	/** Sets the property of the selection in its category of the Format pane, as an edit of its value does */
	protected void format( final String group, final String label, final Object value ) throws Exception
	{
		final PropertyInspectorWidget pane = formatPane( group, label );
		onEventThread( () -> {
			table( pane, group ).setValueAt( value, row( pane, group, label ), 1 );
			return null;
		} );
	}

	/** The value the Format pane shows for the property of the selection */
	protected Object formatted( final String group, final String label ) throws Exception
	{
		final PropertyInspectorWidget pane = formatPane( group, label );
		return onEventThread( () -> table( pane, group ).getValueAt( row( pane, group, label ), 1 ) );
	}

	/** Picks the value from the list of the property's editor, as a click on its cell and on the value does */
	protected void pick( final String group, final String label, final Object value ) throws Exception
	{
		final PropertyInspectorWidget pane = formatPane( group, label );
		onEventThread( () -> {
			final JTable table = table( pane, group );
			table.editCellAt( row( pane, group, label ), 1 );
			( (JComboBox<?>) below( table.getEditorComponent(), c -> c instanceof JComboBox ) ).setSelectedItem( value );
			return null;
		} );
	}

	/**
	 * Right-clicks the canvas (the press is the popup trigger) and clicks the item of its context
	 * menu, later on the event thread (the item may show a modal dialog)
	 */
	protected void contextMenu( final JComponent layer, final int x, final int y, final String actionId ) throws Exception
	{
		whenIdle( frame, () -> {
			layer.dispatchEvent( new MouseEvent( layer, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), InputEvent.BUTTON3_DOWN_MASK, x, y, 1, true, MouseEvent.BUTTON3 ) );
			layer.dispatchEvent( new MouseEvent( layer, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, x, y, 1, false, MouseEvent.BUTTON3 ) );
			return null;
		} );
		final JPopupMenu menu = find( c -> c instanceof JPopupMenu );
		final JMenuItem item = onEventThread( () -> menuItem( menu, actionId ) );
		assertNotNull( "no context menu item " + actionId, item );
		onEventThread( () -> {
			menu.setVisible( false );
			return null;
		} );
		SwingUtilities.invokeLater( item::doClick );
	}

	static JTable table( final PropertyInspectorWidget pane, final String group )
	{
		final JXTaskPane task = (JXTaskPane) below( pane, c -> c instanceof JXTaskPane && group.equals( ( (JXTaskPane) c ).getTitle() ) );
		return task == null ? null : (JTable) below( task, c -> c instanceof JTable );
	}

	static int row( final PropertyInspectorWidget pane, final String group, final String label )
	{
		final JTable table = table( pane, group );
		for( int row = 0; table != null && row < table.getRowCount(); row++ )
			if( label.equals( table.getValueAt( row, 0 ) ) )
				return row;
		return -1;
	}
}
