package com.sytalin.ui.internal;

import com.sytalin.chartgrid.core.api.QChartGridView;
import com.sytalin.chartgrid.core.api.QChartGridCanvasObject;
import com.sytalin.chartgrid.ui.internal.ChartTypeMenu;
import com.sytalin.canvas.ui.iapi.ViewSelectionPanel;
import com.sytalin.chartgrid.ui.internal.canvas.ChartGridTool;
import com.sytalin.core.api.view.QDocumentView;
import com.dornelix.canvas.ui.iapi.XInternalCanvasComponent;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * J27 in the program's window: the standard toolbar's chart type picker makes a chart view of the
 * grid in the picked type, and Insert | Chart on Canvas draws a chart on a new presentation.
 */
public class ChartJobTest extends AbstractStructureJobTest
{
	@Test
	public void chartsTheGridInThePickedType() throws Exception
	{
		openGrid();
		final ChartTypeMenu picker = find( c -> c instanceof ChartTypeMenu && SwingUtilities.getWindowAncestor( c ) == frame );
		await( "the chart type picker", picker::isEnabled );
		// a press on its wedge opens the list of chart types
		onEventThread( () -> {
			picker.dispatchEvent( new MouseEvent( picker, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, picker.getWidth() - 2, 2, 1, false, MouseEvent.BUTTON1 ) );
			return null;
		} );
		final JList<?> types = find( c -> c instanceof JList && SwingUtilities.getAncestorOfClass( JPopupMenu.class, c ) != null );
		onEventThread( () -> {
			int line = -1;
			for( int ct = 0; ct < types.getModel().getSize(); ct++ )
				if( "Line (2D)".equals( ( (JLabel) types.getModel().getElementAt( ct ) ).getToolTipText() ) )
					line = ct;
			assertTrue( "no line chart offered", line >= 0 );
			final Rectangle cell = types.getCellBounds( line, line );
			final int x = (int) cell.getCenterX(), y = (int) cell.getCenterY();
			types.dispatchEvent( new MouseEvent( types, MouseEvent.MOUSE_MOVED, System.currentTimeMillis(), 0, x, y, 0, false, MouseEvent.NOBUTTON ) );
			types.dispatchEvent( new MouseEvent( types, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, x, y, 1, false, MouseEvent.BUTTON1 ) );
			return null;
		} );
		await( "the chart view", () -> chartView() != null );
		assertEquals( "Line", chartView().getChartGrid().getChartDefinition().getChartType().getType() );

		// Insert | Chart on Canvas on a new presentation: pick the view, then draw the chart's frame
		fire( frame, "InsertPresentationView" );
		await( "the presentation's toolbar", () -> button( frame, "CanvasSelect" ) != null );
		final AbstractButton select = onEventThread( () -> button( frame, "CanvasSelect" ) );
		showView( select );
		// the presentation's panel holds its toolbar and its canvas
		final XInternalCanvasComponent canvas = find( c -> c instanceof XInternalCanvasComponent && SwingUtilities.isDescendingFrom( c, select.getParent().getParent() ) );
		// as a click into the presentation does, so that the window's menus act on it
		onEventThread( () -> ( (Component) canvas ).requestFocusInWindow() );
		fire( frame, "ChartInsertOnCanvas" );
		pressOk( find( c -> c instanceof ViewSelectionPanel ) );
		await( "the chart tool", () -> canvas.getCurrentTool() instanceof ChartGridTool );
		drag( canvas.getDragLayer(), 40, 40, 280, 280 );
		await( "the chart on the canvas", () -> canvas.getCanvas().getCanvasObjects().stream().anyMatch( o -> o instanceof QChartGridCanvasObject ) );
	}

	private QChartGridView chartView()
	{
		for( final QDocumentView view : frame.getModelDocument().getViews() )
			if( view instanceof QChartGridView )
				return (QChartGridView) view;
		return null;
	}
}
