/*
 * Extends the header renderer so that focused header cells and item descriptors get edit-capable
 * contexts and can supply editors, except when printing. The constructor loads the header and
 * item-descriptor editor lists and registers listeners with both extension managers. When either
 * set changes, the matching listener refreshes its lists and rebuild recreates all four contexts
 * and repaints the header. The two editor lookups ask each editor in list order and return the
 * first one offered.
 */
package com.sytalin.ui.internal.grid;

import com.sytalin.core.api.grid.QAxisNode;
import com.sytalin.core.api.grid.QItemDescriptor;
import com.sytalin.render.api.grid.CellRendererExtensionManager;
import com.sytalin.render.api.grid.QItemDescriptorContext;
import com.sytalin.render.api.grid.QNodeContext;
import com.sytalin.render.iapi.spreadsheet.QHeaderRenderContext;
import com.sytalin.render.internal.grid.MatrixGridDescriptorRenderContext;
import com.sytalin.render.internal.grid.MatrixGridRenderContext;
import com.sytalin.render.internal.spreadsheet.ItemDescriptorRenderContext;
import com.sytalin.render.internal.spreadsheet.NodeRenderContext;
import com.sytalin.render.internal.spreadsheet.SpreadsheetHeaderRenderer;
import com.sytalin.ui.api.grid.render.CellEditorExtensionManager;
import com.sytalin.ui.api.grid.render.ICellEditor;
import com.sytalin.ui.api.grid.render.QEditContext;
import com.dornelix.general.ui.api.IEditor;

import java.awt.event.InputEvent;
import java.util.Iterator;
import java.util.List;

@SuppressWarnings( "synthetic-access" )
public class SpreadsheetHeaderUIRenderer extends SpreadsheetHeaderRenderer {

	/**
	 * Header editors, asked in list order. They are replaced whenever the editor manager reports a
	 * change.
	 */
	protected List<ICellEditor<QNodeContext>> editors;
	protected MatrixGridEditContext editContext;

	protected List<ICellEditor<QItemDescriptorContext>> descriptorEditors;
	protected MatrixGridDescriptorEditContext descriptorEditContext;

	public SpreadsheetHeaderUIRenderer( QHeaderRenderContext header ) {

		super( header );

		editors = CellEditorExtensionManager.instance().getEditors( CellEditorExtensionManager.EditorType.HEADER );
		descriptorEditors =
			CellEditorExtensionManager.instance().getEditors( CellEditorExtensionManager.EditorType.ITEM_DESCRIPTOR );

		// Field initializers run after super and before this body, so both listener fields are
		// already set when they are registered here.
		CellRendererExtensionManager.instance().addListener( rendererListener );
		CellEditorExtensionManager.instance().addListener( editorListener );
	}

	CellEditorExtensionManager.Listener editorListener = new CellEditorExtensionManager.Listener() {
		public void editorsChanged( CellEditorExtensionManager manager ) {
			// The two editor lists are refreshed together, so rebuild never mixes an old list with
			// a new one.
			editors = manager.getEditors( CellEditorExtensionManager.EditorType.HEADER );
			descriptorEditors = manager.getEditors( CellEditorExtensionManager.EditorType.ITEM_DESCRIPTOR );
			rebuild();
		}
	};

	CellRendererExtensionManager.Listener rendererListener = new CellRendererExtensionManager.Listener() {
		public void renderersChanged( CellRendererExtensionManager manager ) {
			// renderers and descriptorRenderers are inherited fields. Only rebuild turns them into
			// new contexts.
			renderers = manager.getRenderers( CellRendererExtensionManager.RendererType.HEADER );
			descriptorRenderers = manager.getRenderers( CellRendererExtensionManager.RendererType.ITEM_DESCRIPTOR );
			rebuild();
		}
	};

	public void rebuild() {
		// Each context captures the current lists and projection. editContext combines editors and
		// renderers, so a change to either set needs this full rebuild.
		paintContext = new MatrixGridRenderContext( renderers, getProjection() );
		editContext = new MatrixGridEditContext( editors, renderers, getProjection() );
		descriptorPaintContext = new MatrixGridDescriptorRenderContext( descriptorRenderers, getProjection() );
		descriptorEditContext =
			new MatrixGridDescriptorEditContext( descriptorEditors, descriptorRenderers, getProjection() );
		header.repaint();
	}

	protected MatrixGridDescriptorRenderContext getDescriptorRenderContext( boolean focused, boolean printing ) {
		// Focused cells are given the edit context only on screen. When printing, or when the cell
		// is unfocused, the superclass context is used.
		return ( focused && !printing ) ? descriptorEditContext : super.getDescriptorRenderContext(
			focused,
			printing );
	}

	protected MatrixGridRenderContext getNodeRenderContext( boolean focused, boolean printing ) {
		return ( focused && !printing ) ? editContext : super.getNodeRenderContext( focused, printing );
	}

	protected IEditor getNodeEditor( InputEvent event, QAxisNode<?> targetCell, QEditContext editContext ) {
		Iterator<ICellEditor<QNodeContext>> iterator = editors.iterator();
		NodeRenderContext cellContext = setupNodeContext( targetCell, null, true, false );

		while ( iterator.hasNext() ) {
			// If an earlier editor consumed the event, the search stops and the method returns
			// null instead of asking the remaining editors.
			if ( event != null && event.isConsumed() )
				break;

			ICellEditor<QNodeContext> cellEditor = iterator.next();
			IEditor editor = cellEditor.getEditorComponent( event, cellContext, editContext );
			// The first non-null editor wins, so an editor's position in the list sets its
			// priority.
			if ( editor != null )
				return editor;
		}

		// Null covers an empty editor list, no editor accepting the cell, or an event that was
		// consumed.
		return null;
	}

	protected IEditor getItemDescriptorEditor(
		InputEvent event,
		QItemDescriptor targetCell,
		QEditContext editContext )
	{
		Iterator<ICellEditor<QItemDescriptorContext>> iterator = descriptorEditors.iterator();
		ItemDescriptorRenderContext cellContext = setupItemDescriptorContext( targetCell, null, true, false );

		while ( iterator.hasNext() ) {
			// Stops on a consumed event in the same way as the header-node lookup, so item
			// descriptors follow the same priority rules.
			if ( event != null && event.isConsumed() )
				break;

			ICellEditor<QItemDescriptorContext> cellEditor = iterator.next();
			IEditor editor = cellEditor.getEditorComponent( event, cellContext, editContext );
			if ( editor != null )
				return editor;
		}

		return null;
	}

}
