/*
 * Registers a renderer that records each dependency node it paints, then builds the FormulaJobTest
 * matrix with Revenue = Price * Quantity, selects Revenue and opens the inspector. The check
 * paints the inspector's viewport content into an off-screen image, which runs the renderer chain,
 * so cNodes fills with each node's text in paint order. The test polls until that list matches the
 * expected nodes. cNodes is static, shared between the renderer and the test, and cleared before
 * each paint.
 */
package com.sytalin.ui.internal;

import com.sytalin.engine.api.QMatrix;
import com.sytalin.render.api.grid.CellRendererExtensionManager;
import com.sytalin.render.api.grid.ICellPainter;
import com.sytalin.render.api.grid.ICellRenderer;
import com.sytalin.render.api.grid.QRenderContext;
import com.sytalin.ui.iapi.dependency.QDependencyNodeContext;
import com.sytalin.ui.internal.dependency.DependencyInspector;
import com.sytalin.ui.internal.general.ModelFrame;
import com.sytalin.ui.internal.grid.MatrixGridBodyComponent;
import com.dornelix.general.core.api.operation.VoidOperation;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JViewport;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * J21: the dependency inspector shows the cell selected in the grid with the cells its formula
 * reads.
 */
public class DependencyInspectorJobTest extends AbstractProgramWindowTest
{
	/** The texts of the nodes the inspector painted last */
	static final List<String> cNodes = new ArrayList<String>();

	/**
	 * Adds the node's text to cNodes, then passes on to the chain so that the node still paints.
	 * copy returns this same instance, so every copy records into the one list.
	 */
	static class NodeRenderer implements ICellRenderer<QDependencyNodeContext>
	{
		@Override
		public void paintContents( final Graphics g, final Rectangle r, final QDependencyNodeContext context, final QRenderContext<QDependencyNodeContext> chain )
		{
			cNodes.add( context.getStringValue() );
			chain.paintContents( g, r, context );
		}

		@Override
		public ICellPainter<QDependencyNodeContext> copy()
		{
			return this;
		}
	}

	@Test
	public void showsPrecedentsOfSelectedCell() throws Exception
	{
		final ModelFrame frame = openNewModel();
		// Registered before the inspector opens, so its nodes are recorded from their first paint.
		CellRendererExtensionManager.instance().registerRenderer( new NodeRenderer(), 99, CellRendererExtensionManager.RendererType.DEPENDENCY );
		final QMatrix matrix = FormulaJobTest.build( frame );
		onEventThread( () -> frame.perform( "Formula", (VoidOperation) () -> matrix.getFormulae().get( 0 ).setStringRepresentation( "Revenue = Price * Quantity" ) ) );
		// Price 2 and Quantity 3, as the expected nodes show, give 2 * 3 = 6.
		FormulaJobTest.waitUntil( () -> FormulaJobTest.value( matrix, "Revenue" ) == 6 );
		final MatrixGridBodyComponent<?> body = find( c -> c instanceof MatrixGridBodyComponent );
		// The selection must land on Revenue, which the expected nodes list last as the selected
		// cell.
		CalculatorModeJobTest.selectRow( body, 2, 2 );

		fire( frame, "ShowDependencyInspector" );
		final DependencyInspector inspector = find( c -> c instanceof DependencyInspector );
		final JViewport viewport = find( c -> c instanceof JViewport && SwingUtilities.isDescendingFrom( c, inspector ) );
		FormulaJobTest.waitUntil( () -> {
			final Component nodes = viewport.getView();
			cNodes.clear();
			// BufferedImage rejects a width or height of zero, which the view can have before it
			// is laid out, so each side is at least 1.
			final BufferedImage image = new BufferedImage( Math.max( 1, nodes.getWidth() ), Math.max( 1, nodes.getHeight() ), BufferedImage.TYPE_INT_RGB );
			final Graphics g = image.getGraphics();
			nodes.paint( g );
			g.dispose();
			// the precedents, then the selected cell, each with its value
			return cNodes.equals( List.of( "Price\n2", "Quantity\n3", "Revenue\n6" ) );
		} );
	}
}
