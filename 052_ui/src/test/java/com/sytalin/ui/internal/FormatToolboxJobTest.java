/*
 * Checks the format toolbox: it hides and shows it again from the ShowFormatToolbox action, then
 * reads and sets the Bold property of the selected cell. A BoldRenderer placed in the body
 * renderer chain appends each painted cell's bold flag to the shared cBold list. Painting the body
 * off-screen through FormulaJobTest.shown refills that list, so the grid's bold state can be
 * compared against the inspector's table.
 */
package com.sytalin.ui.internal;

import com.sytalin.render.api.grid.CellRendererExtensionManager;
import com.sytalin.render.api.grid.ICellPainter;
import com.sytalin.render.api.grid.ICellRenderer;
import com.sytalin.render.api.grid.QRenderContext;
import com.sytalin.render.api.grid.QTableCellContext;
import com.sytalin.ui.internal.general.ModelFrame;
import com.sytalin.ui.internal.grid.MatrixGridBodyComponent;
import com.dornelix.general.ui.internal.property.PropertyInspectorWidget;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.jdesktop.swingx.JXTaskPane;
import org.junit.Test;

/**
 * J21: the format toolbox closes and opens from its menu item, shows the format of the cell
 * selected in the grid, and a format set in it shows in the grid.
 */
public class FormatToolboxJobTest extends AbstractProgramWindowTest
{
	/** Whether the body cells the grid painted last are bold */
	static final List<Boolean> cBold = new ArrayList<Boolean>();

	/**
	 * Records the cell's bold flag and then hands over to the chain, so normal painting still
	 * happens.
	 */
	static class BoldRenderer implements ICellRenderer<QTableCellContext>
	{
		@Override
		public void paintContents( final Graphics g, final Rectangle r, final QTableCellContext context, final QRenderContext<QTableCellContext> chain )
		{
			cBold.add( context.getFormat().isFontBold() );
			chain.paintContents( g, r, context );
		}

		@Override
		public ICellPainter<QTableCellContext> copy()
		{
			// Returns itself, so every copy the chain makes appends to the same static list.
			return this;
		}
	}

	@Test
	public void toolboxSetsCellFormat() throws Exception
	{
		final ModelFrame frame = openNewModel();
		// Registered for body cells on the shared manager before the matrix is built, so every
		// later body paint feeds cBold.
		CellRendererExtensionManager.instance().registerRenderer( new BoldRenderer(), 99, CellRendererExtensionManager.RendererType.BODY );
		FormulaJobTest.build( frame );
		// The toolbox is expected to be showing at first: this fire hides it, the wait confirms
		// that, and the second fire shows it again.
		fire( frame, "ShowFormatToolbox" );
		FormulaJobTest.waitUntil( () -> !frame.isToolPaneShowing( "property-inspector" ) );
		fire( frame, "ShowFormatToolbox" );
		final PropertyInspectorWidget inspector = find( c -> c instanceof PropertyInspectorWidget );

		final MatrixGridBodyComponent<?> body = find( c -> c instanceof MatrixGridBodyComponent );
		// Waits until the grid has laid out cell (0, 2) with a nonzero width before making the
		// selection.
		FormulaJobTest.waitUntil( () -> body.getBounds( 0, 2 ) != null && body.getBounds( 0, 2 ).width > 0 );
		CalculatorModeJobTest.selectRow( body, 0, 0 );
		final JXTaskPane textPane = find( c -> c instanceof JXTaskPane && SwingUtilities.isDescendingFrom( c, inspector ) && "Text".equals( ( (JXTaskPane) c ).getTitle() ) );
		onEventThread( () -> {
			textPane.setCollapsed( false );
			return null;
		} );
		final JTable text = find( c -> c instanceof JTable && SwingUtilities.isDescendingFrom( c, inspector )
			&& ( (JTable) c ).getRowCount() > 2 && "Bold".equals( ( (JTable) c ).getValueAt( 2, 0 ) ) );
		// Bold starts false, so a later true can come only from the edit below.
		assertEquals( Boolean.FALSE, onEventThread( () -> text.getValueAt( 2, 1 ) ) );
		onEventThread( () -> {
			text.setValueAt( Boolean.TRUE, 2, 1 );
			return null;
		} );
		// Clears and repaints on each poll; [true, false, false] means the grid paints only the
		// first body cell, the selected one, as bold.
		FormulaJobTest.waitUntil( () -> {
			cBold.clear();
			FormulaJobTest.shown( body );
			return cBold.equals( List.of( true, false, false ) );
		} );
		// The inspector table must still show true once the model has taken the change.
		FormulaJobTest.waitUntil( () -> Boolean.TRUE.equals( text.getValueAt( 2, 1 ) ) );
	}
}
