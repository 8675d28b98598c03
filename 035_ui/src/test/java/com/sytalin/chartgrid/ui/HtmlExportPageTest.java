/*
 * Exports a matrix view and a bar chart view of a new document as HTML, then checks the result in
 * a headless Chromium browser. The test fills two cells, moves a new category onto the chart's
 * filter axis and exports every exportable view into a temporary folder. It then runs the browser
 * twice on a_files/model.html: once dumping the page's DOM to find the cell texts and the chart
 * image's path, and once taking a screenshot in which the chart's main colour must cover enough
 * pixels. The export, the browser's output and its profile all share that one folder.
 */
package com.sytalin.chartgrid.ui;

import com.sytalin.chart.core.api.QChartTypeFactoryRegistry;
import com.sytalin.chartgrid.core.iapi.QInternalChartGridView;
import com.sytalin.core.api.QModelDocument;
import com.sytalin.core.api.view.QDocumentView;
import com.sytalin.core.iapi.QInternalModelDocument;
import com.sytalin.core.iapi.file.ExportProperties;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.engine.iapi.QInternalValueFactory;
import com.sytalin.junit.AbstractSytalinCoreTestCase;
import com.dornelix.general.core.api.region.XCoordinate;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.Test;

/**
 * J11, J27: the page of an HTML export of a matrix view and a chart view, loaded in headless
 * Chromium (Debian's chromium package), shows the matrix's values and the chart's image.
 */
public class HtmlExportPageTest extends AbstractSytalinCoreTestCase
{
	@Test
	public void pageShowsMatrixAndChart() throws Exception
	{
		final QModelDocument doc = sytalin.createDocument();
		final QInternalMatrix matrix = (QInternalMatrix) doc.getModel().getMatrices().get( 0 );
		final QCategory page = matrix.createCategory();
		page.createChildItems( 1, 1 );
		for( int ct = 0; ct < 2; ct++ )
			matrix.setCellValue( XCoordinate.cFactory.createImmutable( ct, matrix.getSize() ), QInternalValueFactory.cInstance.createNumberValue( 42 + ct ) );
		final QInternalChartGridView chart = QInternalChartGridView.cFactory.create( matrix );
		chart.getChartGrid().getChartDefinition().setChartType( QChartTypeFactoryRegistry.cInstance.getChartType( "Bar" ) );
		doc.addDocumentView( chart );
		// Moves the new category onto the filter axis, so the chart shows one item of that
		// category.
		chart.getChartGrid().getProjection().moveCategory( page, chart.getChartGrid().getFilterAxis() );

		final File folder = Files.createTempDirectory( "j11" ).toFile();
		final ExportProperties.HTMLExportProperties html = (ExportProperties.HTMLExportProperties) ExportProperties.createExportProperties( doc, chart, ExportProperties.cExportHTML );
		// Left unset, the page would not be read from separate files; the test reads
		// a_files/model.html and the chart image under a_files.
		html.exportMHT = false;
		html.openInBrowser = false;
		// Cleared and refilled with the full name of every exportable view, so both the matrix
		// view and the chart view are written.
		html.exportViews.clear();
		for( final QDocumentView view : html.getExportableViews() )
			html.exportViews.add( view.getFullName() );
		sytalin.doExportTo( (QInternalModelDocument) doc, new File( folder, "a.html" ), html );

		// what the page's script draws: the matrix's values and the chart's image of the page item shown
		final String dom = chromium( folder, "--dump-dom" );
		// Each value must be a cell's exact text: a cell that read 42.0 would fail the check.
		assertTrue( dom, dom.contains( ">42</td>" ) && dom.contains( ">43</td>" ) );
		// Captures the image's relative src, which starts with charts/; it is resolved against
		// a_files because the loaded page lives there.
		final Matcher img = Pattern.compile( "<img [^>]*src=\"(charts/[^\"]+)\"" ).matcher( dom );
		assertTrue( dom, img.find() );
		final BufferedImage image = ImageIO.read( new File( folder, "a_files/" + img.group( 1 ) ) );
		assertNotNull( img.group( 1 ), image );

		// and the browser draws it: the chart's bar colour fills part of the page's screenshot
		final File shot = new File( folder, "shot.png" );
		// A 900 by 900 window gives 810,000 screenshot pixels, so the 1000-pixel floor asks for
		// only about 0.12% of the page.
		chromium( folder, "--window-size=900,900", "--screenshot=" + shot );
		// Takes the bar colour from the exported image itself and matches it exactly, without
		// alpha, against the screenshot.
		final int bar = mostCommonColour( image );
		final BufferedImage screen = ImageIO.read( shot );
		int drawn = 0;
		for( int x = 0; x < screen.getWidth(); x++ )
			for( int y = 0; y < screen.getHeight(); y++ )
				if( ( screen.getRGB( x, y ) & 0xFFFFFF ) == bar )
					drawn++;
		assertTrue( "bar pixels on the page: " + drawn, drawn > 1000 );
	}

	/** Runs headless Chromium on the exported page with the given options; returns what it prints */
	private static String chromium( final File folder, final String... options ) throws Exception
	{
		final List<String> command = new ArrayList<String>( List.of( "chromium", "--headless", "--no-sandbox", "--disable-gpu",
			"--disable-background-networking", "--no-first-run", "--user-data-dir=" + new File( folder, "profile" ) ) );
		command.addAll( List.of( options ) );
		command.add( new File( folder, "a_files/model.html" ).toURI().toString() );
		final File out = new File( folder, "chromium.out" );
		final Process process;
		try
		{
			// Standard output goes to chromium.out, which is read back as the result, and standard
			// error to its own file so it cannot mix into the dumped DOM.
			process = new ProcessBuilder( command ).redirectOutput( out ).redirectError( new File( folder, "chromium.err" ) ).start();
		}
		catch( final IOException e )
		{
			// Failing to start the process, for example with no chromium on the path, becomes a
			// test failure that names what the test needs.
			throw new AssertionError( "the page is loaded in headless Chromium (Debian's chromium package)", e );
		}
		// waitFor returns false when the two minutes pass first.
		assertTrue( "chromium did not finish", process.waitFor( 120, TimeUnit.SECONDS ) );
		assertEquals( 0, process.exitValue() );
		return new String( Files.readAllBytes( out.toPath() ), StandardCharsets.UTF_8 );
	}

	/** The colour most pixels of the image have, leaving out greys (background, text, axes) */
	private static int mostCommonColour( final BufferedImage image )
	{
		final Map<Integer, Integer> counts = new HashMap<Integer, Integer>();
		int best = -1;
		for( int x = 0; x < image.getWidth(); x++ )
			for( int y = 0; y < image.getHeight(); y++ )
			{
				// Masking drops the alpha byte, so the colour compares with the masked screenshot
				// pixels.
				final int rgb = image.getRGB( x, y ) & 0xFFFFFF;
				// Skips any pixel whose red, green and blue are equal: 0x808080 is left out, while
				// 0x4F81BD is counted.
				if( ( rgb >> 16 ) != ( rgb & 0xFF ) || ( rgb >> 8 & 0xFF ) != ( rgb & 0xFF ) )
				{
					counts.merge( rgb, 1, Integer::sum );
					// Tracks the leader while counting; the strict comparison keeps the colour
					// first seen when counts tie.
					if( best < 0 || counts.get( rgb ) > counts.get( best ) )
						best = rgb;
				}
			}
		// Returns -1 when every pixel is grey; no masked screenshot pixel can equal -1, so the bar
		// check then fails.
		return best;
	}
}
