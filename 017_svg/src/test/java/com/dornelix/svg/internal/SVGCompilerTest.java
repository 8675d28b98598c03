/*
 * Compiles small SVG documents through the compiler factory and checks the pixels they paint into
 * a 40 by 40 image. That is twice the 20 by 20 viewBox, so each SVG unit covers two pixels, and
 * pixel (x,y) is SVG point (x/2,y/2). Most tests go through draw, which paints onto a transparent
 * image so that untouched pixels read as 0. The build-tool test runs main() on a file, compiles
 * the Java source it writes with Janino, and loads the result as an XSVGInstance.
 */
package com.dornelix.svg.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dornelix.general.core.iapi.paint.XSVGInstance;
import com.dornelix.svg.iapi.XSVGCompiler;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;

import org.codehaus.janino.SimpleCompiler;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * J26: an SVG with a gradient-filled rect and a stroked path compiles to a drawable that paints
 * them, and the main() build tool writes Java source for a file.
 */
public class SVGCompilerTest
{
	/**
	 * Used by compileAndDraw and buildToolWritesSource: a rect filling the viewBox with a
	 * horizontal red-to-blue gradient, under a green triangle with a one-unit black stroke.
	 */
	static final String cSVG = "<svg width='20' height='20' viewBox='0 0 20 20'>"
		+ "<linearGradient id='g' x1='0' y1='0' x2='1' y2='0'><stop offset='0' stop-color='#ff0000'/><stop offset='1' stop-color='#0000ff'/></linearGradient>"
		+ "<rect x='0' y='0' width='20' height='20' fill='url(#g)'/>"
		+ "<path d='M 5 5 L 15 5 L 15 15 z' fill='#00ff00' stroke='#000000' stroke-width='1'/></svg>";

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@Test
	public void compileAndDraw() throws Exception
	{
		final XSVGInstance svg = XSVGCompiler.cFactory.create().compile( new StringReader( cSVG ) );
		assertEquals( 20, svg.getNativeSize().getWidth(), 0 );
		// The rect covers the whole viewBox, so the area mapped onto the 40 by 40 target has
		// exactly that target as its bounds.
		assertEquals( new Rectangle2D.Double( 0, 0, 40, 40 ), svg.getArea( new Rectangle2D.Double( 0, 0, 40, 40 ) ).getBounds2D() );

		final BufferedImage image = new BufferedImage( 40, 40, BufferedImage.TYPE_INT_ARGB );
		final Graphics2D g = image.createGraphics();
		svg.draw( g, new Rectangle2D.Double( 0, 0, 40, 40 ) );
		g.dispose();
		// Both pixels are at y 38 (SVG y 19), below the triangle, which ends at SVG y 15; x 1 lies
		// at the gradient's start and x 38 near its end.
		final Color left = new Color( image.getRGB( 1, 38 ) ), right = new Color( image.getRGB( 38, 38 ) );
		assertTrue( "gradient starts red: " + left, left.getRed() > 200 && left.getBlue() < 50 );
		assertTrue( "gradient ends blue: " + right, right.getBlue() > 200 && right.getRed() < 50 );
		// Pixel (26,14) is SVG (13,7), inside the triangle (5,5),(15,5),(15,15) and at least two
		// units from every edge, well clear of the stroke's half unit on either side.
		assertEquals( Color.GREEN.getRGB(), image.getRGB( 26, 14 ) );
		// Pixel (20,10) is SVG (10,5), on the triangle's top edge, so the black stroke covers it.
		assertEquals( Color.BLACK.getRGB(), image.getRGB( 20, 10 ) );
	}

	/**
	 * Compiles svgText and paints it into a fresh transparent 40 by 40 ARGB image, so a pixel
	 * nothing painted reads as 0.
	 */
	static BufferedImage draw( final String svgText ) throws Exception
	{
		final XSVGInstance svg = XSVGCompiler.cFactory.create().compile( new StringReader( svgText ) );
		final BufferedImage image = new BufferedImage( 40, 40, BufferedImage.TYPE_INT_ARGB );
		final Graphics2D g = image.createGraphics();
		svg.draw( g, new Rectangle2D.Double( 0, 0, 40, 40 ) );
		g.dispose();
		return image;
	}

	@Test
	public void rotateTakesDegreesAndStrokeEndsAreButt() throws Exception
	{
		// rotate(90 10 10) turns the top band 0..20 x 0..5 into the right band 15..20 x 0..20.
		final BufferedImage image = draw( "<svg width='20' height='20' viewBox='0 0 20 20'>"
			+ "<rect x='0' y='0' width='20' height='5' fill='#00ff00' transform='rotate(90 10 10)'/>"
			+ "<path d='M 2 12 L 8 12' stroke='#000000' stroke-width='4'/></svg>" );
		// Pixel (35,38) is SVG (17.5,19), inside the rotated band 15..20 by 0..20.
		assertEquals( Color.GREEN.getRGB(), image.getRGB( 35, 38 ) );
		// Pixel (10,4) is SVG (5,2), where the band lay before rotating, so it must stay
		// transparent.
		assertEquals( 0, image.getRGB( 10, 4 ) );
		// Pixel (14,24) is SVG (7,12), on the line from x 2 to x 8 at y 12; a width of 4 covers y
		// 10..14.
		assertEquals( Color.BLACK.getRGB(), image.getRGB( 14, 24 ) );
		// a butt end stops at x 8, where a square end would reach x 10
		assertEquals( 0, image.getRGB( 18, 24 ) );
	}

	@Test
	public void argumentsMaySpaceTheirCommas() throws Exception
	{
		// Spaces around commas appear in both the viewBox and the translate, so both are parsed
		// with them; the square should land at SVG 10..15 by 0..5.
		final BufferedImage image = draw( "<svg width='20' height='20' viewBox='0 , 0 , 20 , 20'>"
			+ "<rect x='0' y='0' width='5' height='5' fill='#00ff00' transform='translate( 10 , 0 )'/></svg>" );
		// Pixel (25,5) is SVG (12.5,2.5), inside the translated square; pixel (5,5) below is SVG
		// (2.5,2.5), where the square was before translating.
		assertEquals( Color.GREEN.getRGB(), image.getRGB( 25, 5 ) );
		assertEquals( 0, image.getRGB( 5, 5 ) );
	}

	@Test
	public void pathTakesImplicitLinesExponentsAndClosedSubpaths() throws Exception
	{
		// Pairs after M are lines; after z, m is relative to the start (10,10) of the closed
		// subpath; the data ends in a newline.
		final BufferedImage image = draw( "<svg width='20' height='20' viewBox='0 0 20 20'>"
			+ "<path d='M 0 0 5 0 5 5 z m 10 10 0.5e1 0 0 5 z\n' fill='#00ff00'/></svg>" );
		// Pixel (8,2) is SVG (4,1), inside the first triangle (0,0),(5,0),(5,5). Pixel (28,22) is
		// SVG (14,11), inside the second triangle (10,10),(15,10),(15,15), which needs m taken
		// from the first subpath's start and 0.5e1 read as 5.
		assertEquals( Color.GREEN.getRGB(), image.getRGB( 8, 2 ) );
		assertEquals( Color.GREEN.getRGB(), image.getRGB( 28, 22 ) );
		// Pixel (2,8) is SVG (1,4), below the first triangle's diagonal, so it stays empty.
		assertEquals( 0, image.getRGB( 2, 8 ) );
	}

	@Test
	public void shapeWithOpacityButNoFillTakesTheGroupsFill() throws Exception
	{
		final BufferedImage image = draw( "<svg width='20' height='20' viewBox='0 0 20 20'><g fill='#00ff00'>"
			+ "<rect x='0' y='0' width='20' height='20' opacity='0.5'/></g></svg>" );
		// The rect has no fill of its own, so this pixel shows whether the group's green reached
		// it.
		assertEquals( Color.GREEN.getRGB(), image.getRGB( 10, 10 ) );
	}

	@Test
	public void buildToolWritesSource() throws Exception
	{
		final File svgFile = temp.newFile( "icon.svg" ), out = temp.newFolder( "src" );
		Files.write( svgFile.toPath(), cSVG.getBytes( "UTF-8" ) );
		// main takes the SVG file, the output source root and a qualified class name, and writes
		// the source under the package folders, here icons/Icon.java.
		SVGCompiler.main( new String[] { svgFile.getPath(), out.getPath(), "icons.Icon" } );

		final SimpleCompiler compiler = new SimpleCompiler();
		// With this parent loader, the generated source can resolve XSVGInstance and the other
		// types on the test's class path; the loaded class is built through its no-argument
		// constructor and cast to XSVGInstance.
		compiler.setParentClassLoader( getClass().getClassLoader() );
		compiler.cook( new String( Files.readAllBytes( new File( out, "icons/Icon.java" ).toPath() ), "UTF-8" ) );
		final Object icon = compiler.getClassLoader().loadClass( "icons.Icon" ).getDeclaredConstructor().newInstance();
		assertEquals( 20, ( (XSVGInstance) icon ).getNativeSize().getHeight(), 0 );
	}
}
