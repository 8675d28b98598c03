package com.sytalin.ui.internal;

import com.sytalin.chartgrid.ui.internal.ChartGridComponent;
import com.dornelix.general.core.api.property.XAnonymousProperty;

import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * J27 in the program's window: the divider between a chart view and its legend, moved, is kept
 * in the chart as the legend's width (a legend beside the chart, its default layout).
 */
public class ChartLegendJobTest extends AbstractStructureJobTest
{
	@Test
	public void keepsTheLegendWidthTheDividerIsMovedTo() throws Exception
	{
		openGrid();
		fire( frame, "ChartCreateView" );
		final ChartGridComponent chart = find( c -> c instanceof ChartGridComponent && SwingUtilities.getWindowAncestor( c ) == frame );
		final JSplitPane splitter = find( c -> c instanceof JSplitPane && SwingUtilities.isDescendingFrom( c, chart ) );
		assertEquals( JSplitPane.HORIZONTAL_SPLIT, splitter.getOrientation() );
		await( "the divider placed", () -> splitter.getDividerLocation() > 100 );
		onEventThread( () -> {
			splitter.setDividerLocation( splitter.getDividerLocation() - 20 );
			return null;
		} );
		assertEquals( onEventThread( splitter::getDividerLocation ), onEventThread( () -> chart.getChartGrid().get( XAnonymousProperty.cFactory.get( "legendWidth", Integer.class ) ) ) );
	}
}
