package com.sytalin.ui.internal;

import com.sytalin.chart.ui.internal.ChartLegendComponent;
import com.sytalin.ui.internal.general.ModelFrame;
import com.dornelix.general.ui.internal.property.PropertyInspectorWidget;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.jdesktop.swingx.JXTaskPane;
import org.junit.Test;

/**
 * J27 in the program's window: with a series of a chart view chosen (a click on its legend item),
 * Format | Chart | Format Series... opens the Format pane's category of the series, which shows
 * its colour.
 */
public class FormatSeriesJobTest extends AbstractStructureJobTest
{
	@Test
	public void formatSeriesShowsTheSeriesColour() throws Exception
	{
		openGrid();
		fire( frame, "ChartCreateView" );
		final ChartLegendComponent legend = find( c -> c instanceof ChartLegendComponent && SwingUtilities.getWindowAncestor( c ) == frame );
		final JComponent body = (JComponent) below( legend, c -> c.getClass().getName().endsWith( "$LegendBody" ) );
		await( "the legend item", () -> legend.getChartReporter().getSeriesPointLocation( 0, -1 ) != null );
		final Point2D item = onEventThread( () -> legend.getChartReporter().getSeriesPointLocation( 0, -1 ) );
		click( frame, body, item );
		final PropertyInspectorWidget inspector = find( c -> c instanceof PropertyInspectorWidget && SwingUtilities.getWindowAncestor( c ) == frame );
		final JXTaskPane series = find( c -> c instanceof JXTaskPane && SwingUtilities.isDescendingFrom( c, inspector ) && "Legend Item".equals( ( (JXTaskPane) c ).getTitle() ) );
		assertTrue( onEventThread( series::isCollapsed ) );

		fire( frame, "ChartFormatSeries" );
		await( "the series' category open", () -> !series.isCollapsed() );
		final JTable table = (JTable) below( series, c -> c instanceof JTable );
		assertEquals( "Series Color", onEventThread( () -> table.getValueAt( 0, 0 ) ) );
		assertNotNull( onEventThread( () -> table.getValueAt( 0, 1 ) ) );
	}

	/** A click with the left button at the point of the component, once the window is idle */
	static void click( final ModelFrame frame, final JComponent component, final Point2D at ) throws Exception
	{
		whenIdle( frame, () -> {
			component.dispatchEvent( new MouseEvent( component, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK, (int) at.getX(), (int) at.getY(), 1, false, MouseEvent.BUTTON1 ) );
			component.dispatchEvent( new MouseEvent( component, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, (int) at.getX(), (int) at.getY(), 1, false, MouseEvent.BUTTON1 ) );
			return null;
		} );
	}
}
