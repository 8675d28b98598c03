package com.sytalin.ui.internal;

import com.dornelix.canvas.core.api.XShapeTypeRegistry;
import com.dornelix.canvas.ui.iapi.XInternalCanvasComponent;
import com.dornelix.general.ui.iapi.widgets.PalettePopup;
import com.dornelix.general.ui.internal.property.PropertyInspectorWidget;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicComboPopup;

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
		await( "the presentation's toolbar", () -> tool( frame, toolId ) != null );
		final AbstractButton tool = onEventThread( () -> tool( frame, toolId ) );
		showView( tool );
		// the presentation's panel holds its toolbar and its canvas
		return find( c -> c instanceof XInternalCanvasComponent && SwingUtilities.isDescendingFrom( c, tool.getParent().getParent() ) );
	}

	/** Chooses the tool of the presentation's toolbar, as a click on it does */
	protected void choose( final String toolId ) throws Exception
	{
		final AbstractButton tool = onEventThread( () -> tool( frame, toolId ) );
		await( toolId, tool::isEnabled );
		SwingUtilities.invokeLater( tool::doClick );
		await( toolId + " chosen", tool::isSelected );
	}

	/**
	 * Picks the shape type in the palette of the toolbar's shape tool, as a press on the tool's
	 * wedge and a click on the type's icon do, and waits for the tool to be chosen with it
	 */
	protected void chooseShape( final String typeId ) throws Exception
	{
		final String name = XShapeTypeRegistry.cInstance.getShapeType( typeId ).getName();
		final AbstractButton tool = onEventThread( () -> tool( frame, "CanvasAddShape" ) );
		click( tool, onEventThread( tool::getWidth ) - 4, onEventThread( tool::getHeight ) / 2 );
		final JList<?> palette = find( c -> c instanceof JList && SwingUtilities.getAncestorOfClass( PalettePopup.class, c ) != null && entry( (JList<?>) c, name ) >= 0 );
		final Rectangle cell = onEventThread( () -> palette.getCellBounds( entry( palette, name ), entry( palette, name ) ) );
		click( palette, (int) cell.getCenterX(), (int) cell.getCenterY() );
		await( name + " chosen", () -> tool.isSelected() && name.equals( tool.getAction().getValue( Action.NAME ) ) );
	}

	/** The index of the palette's entry for the shape type, the action named as the type, or -1 */
	private static int entry( final JList<?> palette, final String name )
	{
		for( int at = 0; at < palette.getModel().getSize(); at++ )
			if( name.equals( ( (Action) palette.getModel().getElementAt( at ) ).getValue( Action.NAME ) ) )
				return at;
		return -1;
	}

	/**
	 * The tool of the presentation's toolbar: the button whose action has the id, or else the one
	 * the toolbar names so (its shape tool, CanvasAddShape, offers a palette of actions)
	 */
	protected static AbstractButton tool( final Component component, final String toolId )
	{
		final AbstractButton button = button( component, toolId );
		return button != null ? button : (AbstractButton) below( component, c -> c instanceof AbstractButton && toolId.equals( c.getName() ) );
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
	 * Picks the entry from the list of the property's editor with the mouse, its category open: a
	 * click on its cell shows the list, a click on the entry picks it; the list's entries as they read
	 */
	protected List<String> pickWithMouse( final String group, final String label, final String entry ) throws Exception
	{
		final PropertyInspectorWidget pane = formatPane( group, label );
		final JTable table = onEventThread( () -> {
			pane.setExpanded( group, true );
			return table( pane, group );
		} );
		final Rectangle cell = onEventThread( () -> table.getCellRect( row( pane, group, label ), 1, false ) );
		await( group + " open", () -> table.isShowing() && table.getVisibleRect().contains( cell ) );
		click( table, (int) cell.getCenterX(), (int) cell.getCenterY() );
		final JList<?> list = find( c -> c instanceof JList && SwingUtilities.getAncestorOfClass( BasicComboPopup.class, c ) != null );
		final List<String> entries = onEventThread( () -> IntStream.range( 0, list.getModel().getSize() ).mapToObj( at -> String.valueOf( list.getModel().getElementAt( at ) ) ).collect( Collectors.toList() ) );
		final Rectangle at = onEventThread( () -> list.getCellBounds( entries.indexOf( entry ), entries.indexOf( entry ) ) );
		click( list, (int) at.getCenterX(), (int) at.getCenterY() );
		return entries;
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
