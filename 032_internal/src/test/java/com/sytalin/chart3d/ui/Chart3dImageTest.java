/*
 * Renders a definition of the registered "3DBar" chart type with fixed three-series, three-point
 * data into a white 300 x 200 image, then checks that the renderer returned a result and changed
 * at least one pixel.
 */
package com.sytalin.chart3d.ui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.sytalin.chart.core.api.IChartData;
import com.sytalin.chart.core.api.IChartOffsetFilter;
import com.sytalin.chart.core.api.IChartType;
import com.sytalin.chart.core.api.QChartDataMapRegistry;
import com.sytalin.chart.core.api.QChartDefinition;
import com.sytalin.chart.core.api.QChartTypeFactoryRegistry;
import com.sytalin.chart.core.api.QFilteredChartDataMap;
import com.sytalin.chart.render.api.QChartRenderer;
import com.dornelix.general.core.api.numberformat.INumberFormat;
import com.dornelix.general.core.api.numberformat.XStandardNumberFormat;
import com.sytalin.core.api.expression.QFormattedExpression;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import org.junit.Test;

/**
 * J27: a 3-D chart type drawn into an image through the stand-in of the 3-D chart library, which
 * paints a placeholder.
 */
public class Chart3dImageTest
{
	/**
	 * The value at series s, point p is 1 + s + p, so every value is positive, from 1 at (0, 0) to
	 * 5 at (2, 2); labels are "Series n" and "Point n", and expressions give an empty string.
	 */
	private static final IChartData cData = new IChartData()
	{
		public int getPointIndexCount()
		{
			return 3;
		}

		public int getSeriesIndexCount()
		{
			return 3;
		}

		public double getValueAt( final int series, final int point )
		{
			return 1 + series + point;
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

	@Test
	public void barChart3dDraws()
	{
		final QChartDefinition definition = QChartDefinition.cFactory.create();
		// Asserted before use so that a missing "3DBar" registration fails here, before the
		// definition takes it.
		final IChartType type = QChartTypeFactoryRegistry.cInstance.getChartType( "3DBar" );
		assertNotNull( type );
		definition.setChartType( type );
		// Both filtered maps wrap the identity map with a filter accepting 3 offsets, which
		// matches the 3 series and 3 points that cData reports.
		final QChartRenderer renderer = QChartRenderer.cFactory.create( definition,
				QFilteredChartDataMap.cFactory.create( QChartDataMapRegistry.cInstance.getIdentityMap(), new IChartOffsetFilter.AcceptAllFilter( 3 ) ),
				QFilteredChartDataMap.cFactory.create( QChartDataMapRegistry.cInstance.getIdentityMap(), new IChartOffsetFilter.AcceptAllFilter( 3 ) ) );
		final BufferedImage image = new BufferedImage( 300, 200, BufferedImage.TYPE_INT_RGB );
		final Graphics2D g = image.createGraphics();
		// Painted white first, so the count below sees only what render drew.
		g.setColor( Color.white );
		g.fillRect( 0, 0, 300, 200 );
		assertNotNull( renderer.render( g, new Rectangle2D.Double( 0, 0, 300, 200 ), cData, null ) );
		g.dispose();
		int drawn = 0;
		// Scans all 60,000 pixels; one non-white pixel is enough to pass.
		for( int x = 0; x < 300; x++ )
			for( int y = 0; y < 200; y++ )
				if( image.getRGB( x, y ) != Color.white.getRGB() )
					drawn++;
		assertTrue( drawn > 0 );
	}
}
