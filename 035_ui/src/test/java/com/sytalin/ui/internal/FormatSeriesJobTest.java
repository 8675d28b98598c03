/*
 * Makes a chart view and picks its first series by clicking that series' legend item. Format
 * Series must then expand the Format pane's Legend Item category, whose first row is the series
 * colour.
 */
package com.sytalin.ui.internal;

import com.sytalin.chart.ui.internal.ChartLegendComponent;
import com.dornelix.general.ui.internal.property.PropertyInspectorWidget;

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
		// The legend's drawing area is a nested class, found by the end of its class name.
		final JComponent body = (JComponent) below( legend, c -> c.getClass().getName().endsWith( "$LegendBody" ) );
		// Waits until the legend has laid out series 0's item; -1 as the point asks for the
		// series' own location.
		await( "the legend item", () -> legend.getChartReporter().getSeriesPointLocation( 0, -1 ) != null );
		final Point2D item = onEventThread( () -> legend.getChartReporter().getSeriesPointLocation( 0, -1 ) );
		click( body, (int) item.getX(), (int) item.getY() );
		final PropertyInspectorWidget inspector = find( c -> c instanceof PropertyInspectorWidget && SwingUtilities.getWindowAncestor( c ) == frame );
		final JXTaskPane series = find( c -> c instanceof JXTaskPane && SwingUtilities.isDescendingFrom( c, inspector ) && "Legend Item".equals( ( (JXTaskPane) c ).getTitle() ) );
		// The category starts collapsed, so its opening at the next step is due to the command.
		assertTrue( onEventThread( series::isCollapsed ) );

		fire( frame, "ChartFormatSeries" );
		await( "the series' category open", () -> !series.isCollapsed() );
		final JTable table = (JTable) below( series, c -> c instanceof JTable );
		assertEquals( "Series Color", onEventThread( () -> table.getValueAt( 0, 0 ) ) );
		// A series colour must be present, not merely its label.
		assertNotNull( onEventThread( () -> table.getValueAt( 0, 1 ) ) );
	}
}
