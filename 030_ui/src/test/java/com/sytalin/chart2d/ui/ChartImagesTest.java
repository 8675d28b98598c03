/*
 * Renders charts of several registered types from one fixed data set into 400 by 300 images, then
 * checks the results through pixel counts and the QChartReporter that each rendering returns.
 * render builds a renderer over accept-all series and point filters, paints onto a white image and
 * keeps the reporter in a field, so each test reads the reporter only after calling render.
 * definition looks up a type by name and fails the test when the registry has none. The tests
 * cover the drawing of bar, line, pie and XY types, fixed axis bounds and series colour, tooltip
 * text for a line series and for bubbles, and Marimekko axis labels.
 */
package com.sytalin.chart2d.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.sytalin.chart.core.api.AxisIdentifier;
import com.sytalin.chart.core.api.IChartData;
import com.sytalin.chart.core.api.IChartOffsetFilter;
import com.sytalin.chart.core.api.IChartType;
import com.sytalin.chart.core.api.QChartDataMapRegistry;
import com.sytalin.chart.core.api.QChartDefinition;
import com.sytalin.chart.core.api.QChartTypeFactoryRegistry;
import com.sytalin.chart.core.api.QFilteredChartDataMap;
import com.sytalin.chart.core.api.axis.QNumberAxisFormat;
import com.sytalin.chart.core.api.series.IHasSeriesProperties;
import com.sytalin.chart.core.api.series.IHasSeriesType;
import com.sytalin.chart.render.api.QChartRenderer;
import com.sytalin.chart.render.api.QChartReporter;
import com.dornelix.general.core.api.numberformat.INumberFormat;
import com.dornelix.general.core.api.numberformat.XStandardNumberFormat;
import com.dornelix.general.core.api.paint.SubxColor;
import com.sytalin.core.api.expression.QExpressionString;
import com.sytalin.core.api.expression.QFormattedExpression;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import org.junit.Test;

/**
 * J27: charts drawn through JFreeChart (bar, line, pie and an XY plot) into images, and a chart
 * with a formatted value axis (bounds, title) and series (colour).
 */
public class ChartImagesTest
{
	/** Three series of four points. */
	private static final double[][] cValues = { { 3, 5, 2, 6 }, { 4, 1, 5, 3 }, { 2, 6, 4, 5 } };

	/**
	 * Each value has the default number format, expressions evaluate to an empty string, and
	 * labels read Series n and Point n, with n counting from 0.
	 */
	private static final IChartData cData = new IChartData()
	{
		public int getPointIndexCount()
		{
			return cValues[ 0 ].length;
		}

		public int getSeriesIndexCount()
		{
			return cValues.length;
		}

		public double getValueAt( final int series, final int point )
		{
			return cValues[ series ][ point ];
		}

		public INumberFormat.Single getFormatAt( final int series, final int point )
		{
			return XStandardNumberFormat.cFactory.getDefaultFormat( null );
		}

		public String evaluateExpression( final QFormattedExpression expression, final int series, final int point )
		{
			return "";
		}

		public String getSeriesLabel( final int series )
		{
			return "Series " + series;
		}

		public String getPointLabel( final int point )
		{
			return "Point " + point;
		}
	};

	private QChartReporter reporter;

	private BufferedImage render( final QChartDefinition definition )
	{
		// Both filters accept every index, so all three series and all four points reach the chart
		// through the identity map.
		final IChartOffsetFilter.AcceptAllFilter series = new IChartOffsetFilter.AcceptAllFilter( cData.getSeriesIndexCount() );
		final IChartOffsetFilter.AcceptAllFilter points = new IChartOffsetFilter.AcceptAllFilter( cData.getPointIndexCount() );
		final QChartRenderer renderer = QChartRenderer.cFactory.create( definition,
				QFilteredChartDataMap.cFactory.create( QChartDataMapRegistry.cInstance.getIdentityMap(), series ),
				QFilteredChartDataMap.cFactory.create( QChartDataMapRegistry.cInstance.getIdentityMap(), points ) );
		final BufferedImage image = new BufferedImage( 400, 300, BufferedImage.TYPE_INT_RGB );
		final Graphics2D g = image.createGraphics();
		// The white fill is the background that count(image, null) leaves out.
		g.setColor( Color.white );
		g.fillRect( 0, 0, 400, 300 );
		// The reporter is stored for the assertions that follow.
		reporter = renderer.render( g, new Rectangle2D.Double( 0, 0, 400, 300 ), cData, null );
		g.dispose();
		return image;
	}

	private static QChartDefinition definition( final String type )
	{
		final QChartDefinition definition = QChartDefinition.cFactory.create();
		final IChartType chartType = QChartTypeFactoryRegistry.cInstance.getChartType( type );
		// The type name is the failure message, so a missing registration names itself.
		assertNotNull( type, chartType );
		definition.setChartType( chartType );
		return definition;
	}

	private static int count( final BufferedImage image, final Color color )
	{
		int n = 0;
		// With null, every pixel that is not white is counted; with a colour, only exact RGB
		// matches are counted.
		for( int x = 0; x < image.getWidth(); x++ )
			for( int y = 0; y < image.getHeight(); y++ )
				if( color == null ? image.getRGB( x, y ) != Color.white.getRGB() : image.getRGB( x, y ) == color.getRGB() )
					n++;
		return n;
	}

	@Test
	public void barLinePieAndXYChartsDraw()
	{
		for( final String type : new String[] { "Bar", "Line", "Pie", "Plot" } )
		{
			final BufferedImage image = render( definition( type ) );
			assertNotNull( type, reporter );
			// More than 1000 of the 120000 pixels must differ from white for each chart type.
			assertTrue( type + " draws", count( image, null ) > 1000 );
		}
	}

	@Test
	public void formattedAxisAndSeriesShow()
	{
		final QChartDefinition definition = definition( "Bar" );
		final IChartType type = definition.getChartType();
		final QNumberAxisFormat axis = type.getAxisFormat( AxisIdentifier.cYAxis ).getInterface( QNumberAxisFormat.class );
		// Both bounds are fixed, with their defaults switched off, at 0 and 20, and the reporter
		// must give them back.
		axis.setMinimumDefault( false );
		axis.setMinimum( 0 );
		axis.setMaximumDefault( false );
		axis.setMaximum( 20 );
		final Color red = new Color( 200, 0, 0 );
		// Series 0 is painted RGB 200, 0, 0, the exact colour that count looks for afterwards.
		type.getSeriesFormat( 0 ).getInterface( IHasSeriesProperties.class ).setSeriesPaint( SubxColor.wrap( red ) );
		type.getAxisFormat( AxisIdentifier.cYAxis ).getAxisTitle().setTitleExpression( QExpressionString.cFactory.create( "Units" ) );

		final BufferedImage image = render( definition );
		assertEquals( 20.0, reporter.getAxisInfo( AxisIdentifier.cYAxis ).getMaximum(), 1e-9 );
		assertEquals( 0.0, reporter.getAxisInfo( AxisIdentifier.cYAxis ).getMinimum(), 1e-9 );
		// More than 100 exact red pixels means series 0 took the colour that was set.
		assertTrue( "the series is red", count( image, red ) > 100 );
		// The title runs up the left of the value axis.
		assertTrue( reporter.getAxisTitleShape( AxisIdentifier.cYAxis ).getBounds().height > 10 );
	}

	@Test
	public void lineSeriesTooltipOfBarLineAreaShowsItsValue()
	{
		final QChartDefinition definition = definition( "BarLineArea" );
		// Series 1 is switched to a line while the other series keep their type.
		definition.getChartType().getSeriesFormat( 1 ).getInterface( IHasSeriesType.class ).setSeriesType( IHasSeriesType.SeriesType.Line );
		render( definition );
		final Point2D point = reporter.getSeriesPointLocation( 1, 0 );
		// Series 1 at point 0 holds cValues[1][0] = 4, so the tooltip at that point's location
		// must end with 4 after a line break.
		assertTrue( reporter.getToolTipText( new Point( (int) point.getX(), (int) point.getY() ) ).endsWith( "<br/>4" ) );
	}

	@Test
	public void bubbleTooltipFormatsEachValueWithItsAxis()
	{
		final QChartDefinition definition = definition( "Bubble" );
		// X values get one decimal and Y values two, through the formats set on each axis.
		definition.getChartType().getAxisFormat( AxisIdentifier.cXAxis ).getInterface( QNumberAxisFormat.class ).setNumberFormat( XStandardNumberFormat.cFactory.getNumberFormat( "0.0", null ) );
		definition.getChartType().getAxisFormat( AxisIdentifier.cYAxis ).getInterface( QNumberAxisFormat.class ).setNumberFormat( XStandardNumberFormat.cFactory.getNumberFormat( "0.00", null ) );
		render( definition );
		final Point2D point = reporter.getSeriesPointLocation( 0, 1 );
		// The tooltip of series 0 at point 1 must show its values in those axis formats.
		assertTrue( reporter.getToolTipText( new Point( (int) point.getX(), (int) point.getY() ) ).endsWith( "(5.0, 1.00, 6.00)" ) );
	}

	@Test
	public void marimekkoLastCategoryEndsInsideTheChart()
	{
		render( definition( "Marimekko" ) );
		// The label of the fourth category, index 3, must end within the image width of 400.
		assertTrue( reporter.getAxisLabelShape( AxisIdentifier.cXAxis, 3 ).getBounds2D().getMaxX() <= 400 );
	}
}
