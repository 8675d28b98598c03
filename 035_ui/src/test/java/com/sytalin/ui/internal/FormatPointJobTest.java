package com.sytalin.ui.internal;

import com.sytalin.chart.core.api.IChartType;
import com.sytalin.chart.core.api.QChartDefinition;
import com.sytalin.chart.core.api.series.QPointSeriesFormat;
import com.sytalin.chart.core.iapi.ChartSymbol;
import com.sytalin.chart.core.iapi.ChartTemplatesData;
import com.sytalin.chart.ui.internal.ChartLegendComponent;
import com.sytalin.chartgrid.ui.iapi.charttemplate.ChartTemplatesDialog;
import com.sytalin.chartgrid.ui.iapi.charttemplate.ImportExportDialog;
import com.sytalin.chartgrid.ui.internal.ChartGridComponent;
import com.dornelix.general.core.api.paint.SubxColor;
import com.dornelix.general.ui.internal.property.PropertyInspectorWidget;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.io.File;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.jdesktop.swingx.JXTaskPane;
import org.junit.Test;

/**
 * J27 in the program's window: a Series Color set in the Format pane for one bar chosen on a bar
 * chart (a click on it, then Format | Chart | Format Series...) shows on that bar alone and in the
 * pane; Format | Chart | Clear Point Formats, with the series chosen on the legend, takes it back,
 * and a colour set for the series colours all its bars, undone and redone. J9 and J27 on the chart made lines: a
 * Triangle set as the Symbol of one point and a Square as that of the other series (chosen on the
 * legend) save and reopen; a chart template taken from the reopened chart saves (Chart
 * Templates... | Save), exports, and applied once the chart is made bars makes it lines again.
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
		// J10: Undo gives the series its colour back, in the chart view, and Redo the purple
		whenIdle( frame, () -> null );
		fire( frame, "DocUndo" );
		assertShows( price, () -> bar( 0 ) );
		fire( frame, "DocRedoRepeat" );
		assertShows( cPurple, () -> bar( 0 ) );

		// a click where nothing is drawn chooses the chart as a whole
		click( (JComponent) chart.getMatrixGrid().getBody(), 3, 3 );
		fire( frame, "Line (2D)" );
		await( "the lines", () -> "Line".equals( chart.getChartGrid().getChartDefinition().getChartType().getType() ) );
		final Point2D linePoint = onEventThread( () -> chart.getLocationInfo( 0, 0 ).getSeriesPointLocation( 0, 1 ) );
		for( int ct = 0; ct < 2; ct++ )
			click( (JComponent) chart.getMatrixGrid().getBody(), (int) linePoint.getX(), (int) linePoint.getY() );
		setSymbol( new ChartSymbol.Triangle() );
		final Point2D quantity = onEventThread( () -> legend.getChartReporter().getSeriesPointLocation( 1, -1 ) );
		click( (JComponent) below( legend, c -> c.getClass().getName().endsWith( "$LegendBody" ) ), (int) quantity.getX(), (int) quantity.getY() );
		setSymbol( new ChartSymbol.Square() );
		assertShows( new ChartSymbol.Square(), () -> symbol( 1, -1 ) );
		assertEquals( new ChartSymbol.Triangle(), symbol( 0, 1 ) );

		final File file = saveAndReopen( "symbols.model" );
		chart = find( c -> c instanceof ChartGridComponent && SwingUtilities.getWindowAncestor( c ) == frame && ( (ChartGridComponent) c ).getChartGrid() != null );
		assertEquals( new ChartSymbol.Triangle(), symbol( 0, 1 ) );
		assertEquals( new ChartSymbol.Square(), symbol( 1, -1 ) );

		click( (JComponent) chart.getMatrixGrid().getBody(), 3, 3 );
		fire( frame, "ChartApplyTemplates" );
		FilterJobTest.press( find( c -> c instanceof ChartTemplatesDialog ), "Save" );
		final JOptionPane name = find( c -> c instanceof JOptionPane && ( (JOptionPane) c ).getWantsInput() );
		onEventThread( () -> {
			name.setInputValue( "Symbols" );
			name.setValue( JOptionPane.OK_OPTION );
			return null;
		} );
		await( "the template stored", () -> ChartTemplatesData.getTemplates( null ).size() == 1 );
		FilterJobTest.press( find( c -> c instanceof ChartTemplatesDialog ), "Cancel" );
		fire( frame, "ChartExportTemplates" );
		final ImportExportDialog export = find( c -> c instanceof ImportExportDialog );
		FilterJobTest.press( export, "Select All" );
		FilterJobTest.press( export, "OK" );
		final File exported = new File( file.getParentFile(), "symbols.xml" );
		DocumentsJobTest.choose( find( c -> c instanceof JFileChooser ), exported );
		await( "the template exported", () -> ChartTemplatesData.getTemplates( exported ).size() == 1 );
		final QChartDefinition template = ChartTemplatesData.getTemplates( exported ).get( 0 ).getDefinition();
		assertEquals( new ChartSymbol.Triangle(), symbol( template, 0, 1 ) );
		assertEquals( new ChartSymbol.Square(), symbol( template, 1, -1 ) );

		fire( frame, "Bar (2D)" );
		await( "the bars", () -> "Bar".equals( chart.getChartGrid().getChartDefinition().getChartType().getType() ) );
		fire( frame, "ChartApplyTemplates" );
		final ChartTemplatesDialog templates = find( c -> c instanceof ChartTemplatesDialog );
		onEventThread( () -> {
			( (JList<?>) below( templates, c -> c instanceof JList ) ).setSelectedIndex( 1 );
			return null;
		} );
		FilterJobTest.press( templates, "OK" );
		// the chart view takes the applied chart afresh
		final QChartDefinition[] lines = new QChartDefinition[1];
		await( "the lines", () -> chart.getChartGrid() != null && "Line".equals( ( lines[0] = chart.getChartGrid().getChartDefinition() ).getChartType().getType() ) );
		assertEquals( new ChartSymbol.Square(), symbol( lines[0], 1, -1 ) );
	}

	private Object symbol( final int series, final int point ) throws Exception
	{
		return onEventThread( () -> symbol( chart.getChartGrid().getChartDefinition(), series, point ) );
	}

	/** The symbol the definition gives the point of the series (the series' own when -1) */
	private static Object symbol( final QChartDefinition definition, final int series, final int point )
	{
		final IChartType type = definition.getChartType();
		return ( point < 0 ? type.getSeriesFormat( series ) : type.getSeriesPointFormat( series, point ) ).getInterface( QPointSeriesFormat.class ).getChartSymbol();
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

	private void setSymbol( final ChartSymbol symbol ) throws Exception
	{
		final JTable table = legendItemTable();
		onEventThread( () -> {
			for( int row = 0; row < table.getRowCount(); row++ )
				if( "Symbol".equals( table.getValueAt( row, 0 ) ) )
					table.setValueAt( symbol, row, 1 );
			return null;
		} );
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
