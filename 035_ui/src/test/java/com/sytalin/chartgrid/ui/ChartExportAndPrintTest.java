package com.sytalin.chartgrid.ui;

import com.sytalin.chart.core.api.QChartTypeFactoryRegistry;
import com.sytalin.chartgrid.core.iapi.QChartGridPageFormat;
import com.sytalin.chartgrid.core.iapi.QInternalChartGridView;
import com.sytalin.chartgrid.ui.internal.ChartGridComponent;
import com.sytalin.chartgrid.ui.internal.ChartGridPrintComponent;
import com.sytalin.core.api.QModelDocument;
import com.sytalin.core.iapi.QInternalModelDocument;
import com.sytalin.core.iapi.file.ExportProperties;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.engine.iapi.QInternalValueFactory;
import com.sytalin.junit.AbstractSytalinCoreTestCase;
import com.dornelix.general.core.api.region.XCoordinate;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * J27: a chart view exported to HTML (its chart written as an image) and printed to an image.
 * A window test: the chart components need a display.
 */
public class ChartExportAndPrintTest extends AbstractSytalinCoreTestCase
{
	@Test
	public void chartViewExportsToHtmlAndPrints() throws Exception
	{
		final QModelDocument doc = sytalin.createDocument();
		final QInternalMatrix matrix = (QInternalMatrix) doc.getModel().getMatrices().get( 0 );
		matrix.setCellValue( XCoordinate.cFactory.createImmutable( 0, matrix.getSize() ), QInternalValueFactory.cInstance.createNumberValue( 42 ) );
		final QInternalChartGridView chart = QInternalChartGridView.cFactory.create( matrix );
		chart.getChartGrid().getChartDefinition().setChartType( QChartTypeFactoryRegistry.cInstance.getChartType( "Bar" ) );
		doc.addDocumentView( chart );

		// HTML: the chart goes to the files folder as charts/<view>/<slice>.png. The chart is passed as
		// the current view: with none, only the first exportable view (the matrix) is exported.
		final File folder = Files.createTempDirectory( "j27" ).toFile();
		final ExportProperties.HTMLExportProperties html = (ExportProperties.HTMLExportProperties) ExportProperties.createExportProperties( doc, chart, ExportProperties.cExportHTML );
		html.exportMHT = false;
		html.openInBrowser = false;
		sytalin.doExportTo( (QInternalModelDocument) doc, new File( folder, "a.html" ), html );
		final File image = findPng( new File( folder, "a_files/charts" ) );
		assertNotNull( "chart image", image );
		assertTrue( drawn( ImageIO.read( image ) ) > 0 );

		// Print: the first page of the chart's print component, drawn into an image. As in a print job
		// (SubxPrintComponent), the component sits in a packed frame: without a peer, validate lays
		// nothing out and the grid stays 0 x 0.
		final AtomicReference<BufferedImage> page = new AtomicReference<BufferedImage>();
		SwingUtilities.invokeAndWait( () -> {
			final ChartGridComponent screen = new ChartGridComponent( false );
			screen.wire( chart.getChartGrid() );
			final ChartGridPrintComponent print = new ChartGridPrintComponent( screen );
			final JFrame frame = new JFrame();
			frame.getContentPane().add( print );
			frame.pack();
			print.wire( chart.getChartGrid() );
			final QChartGridPageFormat format = chart.getChartGridPageFormat();
			print.beginPrintJob( format );
			assertTrue( print.getNumberOfPages( format ) > 0 );
			final Dimension size = print.prepareToPrintPage( 0, format );
			print.setSize( size );
			print.validate();
			final BufferedImage printed = new BufferedImage( Math.max( 1, size.width ), Math.max( 1, size.height ), BufferedImage.TYPE_INT_RGB );
			final Graphics2D g = printed.createGraphics();
			g.setColor( Color.white );
			g.fillRect( 0, 0, printed.getWidth(), printed.getHeight() );
			print.printAll( g );
			g.dispose();
			print.endPrintJob( format );
			print.unwire();
			screen.unwire();
			frame.dispose();
			page.set( printed );
		} );
		assertTrue( drawn( page.get() ) > 0 );
	}

	private static File findPng( final File dir )
	{
		final File[] files = dir.listFiles();
		if( files != null )
			for( final File f : files )
			{
				final File png = f.isDirectory() ? findPng( f ) : f.getName().endsWith( ".png" ) ? f : null;
				if( png != null )
					return png;
			}
		return null;
	}

	private static int drawn( final BufferedImage image )
	{
		int n = 0;
		for( int x = 0; x < image.getWidth(); x++ )
			for( int y = 0; y < image.getHeight(); y++ )
				if( image.getRGB( x, y ) != Color.white.getRGB() )
					n++;
		return n;
	}
}
