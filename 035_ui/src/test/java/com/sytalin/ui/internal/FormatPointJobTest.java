package com.sytalin.ui.internal;

import com.sytalin.chart.ui.internal.ChartLegendComponent;
import com.sytalin.chartgrid.ui.internal.ChartGridComponent;
import com.dornelix.general.core.api.paint.SubxColor;
import com.dornelix.general.ui.internal.property.PropertyInspectorWidget;

import java.awt.Color;
import java.awt.geom.Point2D;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.jdesktop.swingx.JXTaskPane;
import org.junit.Test;

/**
 * J27 in the program's window: a Series Color set in the Format pane for one bar chosen on a bar
 * chart (a click on it, then Format | Chart | Format Series...) shows on that bar alone and in the
 * pane; Format | Chart | Clear Point Formats, with the series chosen on the legend, takes it back,
 * and a colour set for the series colours all its bars.
 */
public class FormatPointJobTest extends AbstractStructureJobTest
{
	private static final Color cGreen = new SubxColor( 0, 128, 0 ), cPurple = new SubxColor( 96, 0, 128 );

	private ChartGridComponent chart;

	@Test
	public void colourOfOneBar() throws Exception
	{
		openGrid();
		FilterJobTest.buildFruit( frame, new double[] { 2, 3, 4, 5 }, new double[] { 1, 1, 1, 1 } );
		fire( frame, "ChartCreateView" );
		chart = find( c -> c instanceof ChartGridComponent && SwingUtilities.getWindowAncestor( c ) == frame );
		await( "the bars", () -> chart.getLocationInfo( 0, 0 ).getSeriesPointLocation( 0, 1 ) != null );
		final Color price = bar( 1 );
		final Point2D pears = onEventThread( () -> chart.getLocationInfo( 0, 0 ).getSeriesPointLocation( 0, 1 ) );
		// a first click on the bar chooses its series, a second one the bar alone
		for( int ct = 0; ct < 2; ct++ )
			click( (JComponent) chart.getMatrixGrid().getBody(), (int) pears.getX(), (int) pears.getY() + 6 );
		fire( frame, "ChartFormatSeries" );
		setSeriesColor( cGreen );
		assertShows( cGreen, () -> bar( 1 ) );
		assertShows( cGreen, this::seriesColor );

		// the series chosen on the legend shows its own colour, the other bars keep it
		final ChartLegendComponent legend = find( c -> c instanceof ChartLegendComponent && SwingUtilities.getWindowAncestor( c ) == frame );
		await( "the legend item", () -> legend.getChartReporter().getSeriesPointLocation( 0, -1 ) != null );
		final Point2D item = onEventThread( () -> legend.getChartReporter().getSeriesPointLocation( 0, -1 ) );
		click( (JComponent) below( legend, c -> c.getClass().getName().endsWith( "$LegendBody" ) ), (int) item.getX(), (int) item.getY() );
		assertShows( price, this::seriesColor );
		assertEquals( cGreen, bar( 1 ) );
		assertEquals( price, bar( 2 ) );
		fire( frame, "ChartClearPointFormats" );
		assertShows( price, () -> bar( 1 ) );
		setSeriesColor( cPurple );
		for( final int point : new int[] { 0, 1, 2, 3 } )
			assertShows( cPurple, () -> bar( point ) );
	}

	/** The colour the chart view paints a few pixels below the top of the bar of Price */
	private Color bar( final int point ) throws Exception
	{
		return onEventThread( () -> {
			final JComponent body = (JComponent) chart.getMatrixGrid().getBody();
			final Point2D top = chart.getLocationInfo( 0, 0 ).getSeriesPointLocation( 0, point );
			return new SubxColor( painted( body ).getRGB( (int) top.getX(), (int) top.getY() + 6 ) );
		} );
	}

	private JTable legendItemTable() throws Exception
	{
		final PropertyInspectorWidget pane = find( c -> c instanceof PropertyInspectorWidget && SwingUtilities.getWindowAncestor( c ) == frame );
		return (JTable) below( below( pane, c -> c instanceof JXTaskPane && c.isShowing() && "Legend Item".equals( ( (JXTaskPane) c ).getTitle() ) ), c -> c instanceof JTable );
	}

	private Object seriesColor() throws Exception
	{
		final JTable table = legendItemTable();
		return onEventThread( () -> table.getValueAt( 0, 1 ) );
	}

	private void setSeriesColor( final Color color ) throws Exception
	{
		final JTable table = legendItemTable();
		assertEquals( "Series Color", onEventThread( () -> table.getValueAt( 0, 0 ) ) );
		onEventThread( () -> {
			table.setValueAt( color, 0, 1 );
			return null;
		} );
	}
}
