/*
 * All painting methods have empty bodies and the image methods return true, while the other
 * methods forward to a private Graphics2D made from one shared 1 by 1 image. Each new instance
 * gets its own graphics on that image, so instances share no state. create copies the state
 * graphics into a new instance, so changes on a child stay there, and dispose ends only that
 * instance's state graphics. Hit tests, font metrics and the font render context come from the
 * state graphics, so they follow the transform, stroke and hints set on it.
 */
package com.dornelix.general.ui.iapi.swing;

import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ImageObserver;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.RenderableImage;
import java.text.AttributedCharacterIterator;
import java.util.Map;

/**
 * A graphics that paints nothing. It keeps the full graphics state (font, paint, stroke, transform,
 * clip, hints) and answers font metrics like an image graphics, so layout code can run through it
 * to measure and hit-test without leaving marks.
 */
public class NullGraphics extends Graphics2D
{
	/**
	 * One tiny image serves all instances; its pixels are never touched, only graphics made from
	 * it are used, so its size does not matter.
	 */
	private static final BufferedImage cScratch = new BufferedImage( 1, 1, BufferedImage.TYPE_INT_ARGB );

	/**
	 * Holds the state; nothing is ever drawn on it.
	 */
	private final Graphics2D state;

	public NullGraphics()
	{
		// Each call makes a fresh graphics on the shared image, starting from that graphics'
		// default font, paint and transform.
		this( cScratch.createGraphics() );
	}

	private NullGraphics( final Graphics2D state )
	{
		// Used by create to wrap a copied state graphics.
		this.state = state;
	}

	@Override
	public Graphics create()
	{
		// The copy starts with this instance's state, and later changes stay in it: after
		// translate(10, 0) here and translate(5, 0) on the child, the child's origin is at 15 and
		// this one stays at 10.
		return new NullGraphics( (Graphics2D) state.create() );
	}

	@Override
	public void dispose()
	{
		// Ends this instance's state graphics; the shared image stays for the other instances.
		state.dispose();
	}

	// Painting: all ignored.

	@Override
	public void draw( final Shape s )
	{
	}

	/**
	 * Ignored whatever the shape and paint, so no pixel anywhere changes.
	 */
	@Override
	public void fill( final Shape s )
	{
	}

	@Override
	public boolean drawImage( final Image img, final AffineTransform xform, final ImageObserver obs )
	{
		// True tells the caller the image is complete, so no caller waits for the observer, which
		// is never called.
		return true;
	}

	@Override
	public void drawImage( final BufferedImage img, final BufferedImageOp op, final int x, final int y )
	{
	}

	@Override
	public void drawRenderedImage( final RenderedImage img, final AffineTransform xform )
	{
	}

	@Override
	public void drawRenderableImage( final RenderableImage img, final AffineTransform xform )
	{
	}

	@Override
	public void drawString( final String str, final int x, final int y )
	{
	}

	@Override
	public void drawString( final String str, final float x, final float y )
	{
	}

	@Override
	public void drawString( final AttributedCharacterIterator iterator, final int x, final int y )
	{
	}

	@Override
	public void drawString( final AttributedCharacterIterator iterator, final float x, final float y )
	{
	}

	@Override
	public void drawGlyphVector( final GlyphVector g, final float x, final float y )
	{
	}

	/**
	 * No surface exists to copy from, so the call does nothing.
	 */
	@Override
	public void copyArea( final int x, final int y, final int width, final int height, final int dx, final int dy )
	{
	}

	@Override
	public void drawLine( final int x1, final int y1, final int x2, final int y2 )
	{
	}

	@Override
	public void fillRect( final int x, final int y, final int width, final int height )
	{
	}

	@Override
	public void clearRect( final int x, final int y, final int width, final int height )
	{
	}

	@Override
	public void drawRoundRect( final int x, final int y, final int width, final int height, final int arcWidth, final int arcHeight )
	{
	}

	@Override
	public void fillRoundRect( final int x, final int y, final int width, final int height, final int arcWidth, final int arcHeight )
	{
	}

	@Override
	public void drawOval( final int x, final int y, final int width, final int height )
	{
	}

	@Override
	public void fillOval( final int x, final int y, final int width, final int height )
	{
	}

	@Override
	public void drawArc( final int x, final int y, final int width, final int height, final int startAngle, final int arcAngle )
	{
	}

	@Override
	public void fillArc( final int x, final int y, final int width, final int height, final int startAngle, final int arcAngle )
	{
	}

	@Override
	public void drawPolyline( final int[] xPoints, final int[] yPoints, final int nPoints )
	{
	}

	@Override
	public void drawPolygon( final int[] xPoints, final int[] yPoints, final int nPoints )
	{
	}

	@Override
	public void fillPolygon( final int[] xPoints, final int[] yPoints, final int nPoints )
	{
	}

	@Override
	public boolean drawImage( final Image img, final int x, final int y, final ImageObserver observer )
	{
		return true;
	}

	@Override
	public boolean drawImage( final Image img, final int x, final int y, final int width, final int height, final ImageObserver observer )
	{
		return true;
	}

	@Override
	public boolean drawImage( final Image img, final int x, final int y, final Color bgcolor, final ImageObserver observer )
	{
		return true;
	}

	@Override
	public boolean drawImage( final Image img, final int x, final int y, final int width, final int height, final Color bgcolor, final ImageObserver observer )
	{
		return true;
	}

	@Override
	public boolean drawImage( final Image img, final int dx1, final int dy1, final int dx2, final int dy2, final int sx1, final int sy1, final int sx2, final int sy2, final ImageObserver observer )
	{
		return true;
	}

	@Override
	public boolean drawImage( final Image img, final int dx1, final int dy1, final int dx2, final int dy2, final int sx1, final int sy1, final int sx2, final int sy2, final Color bgcolor, final ImageObserver observer )
	{
		return true;
	}

	// State: kept on the scratch graphics.

	@Override
	public boolean hit( final Rectangle rect, final Shape s, final boolean onStroke )
	{
		// Uses the state's transform and stroke, so a hit test here gives the answer a real
		// graphics with the same settings would.
		return state.hit( rect, s, onStroke );
	}

	@Override
	public GraphicsConfiguration getDeviceConfiguration()
	{
		return state.getDeviceConfiguration();
	}

	@Override
	public void setComposite( final Composite comp )
	{
		state.setComposite( comp );
	}

	@Override
	public Composite getComposite()
	{
		return state.getComposite();
	}

	@Override
	public void setPaint( final Paint paint )
	{
		// Recorded so getPaint returns it; nothing is ever filled with it.
		state.setPaint( paint );
	}

	@Override
	public Paint getPaint()
	{
		return state.getPaint();
	}

	@Override
	public void setStroke( final Stroke s )
	{
		state.setStroke( s );
	}

	@Override
	public Stroke getStroke()
	{
		return state.getStroke();
	}

	@Override
	public void setRenderingHint( final RenderingHints.Key hintKey, final Object hintValue )
	{
		state.setRenderingHint( hintKey, hintValue );
	}

	@Override
	public Object getRenderingHint( final RenderingHints.Key hintKey )
	{
		return state.getRenderingHint( hintKey );
	}

	@Override
	public void setRenderingHints( final Map<?, ?> hints )
	{
		state.setRenderingHints( hints );
	}

	@Override
	public void addRenderingHints( final Map<?, ?> hints )
	{
		state.addRenderingHints( hints );
	}

	@Override
	public RenderingHints getRenderingHints()
	{
		return state.getRenderingHints();
	}

	@Override
	public void translate( final int x, final int y )
	{
		// Moves the origin of the state graphics, which hit, clip and the font render context then
		// use.
		state.translate( x, y );
	}

	@Override
	public void translate( final double tx, final double ty )
	{
		state.translate( tx, ty );
	}

	@Override
	public void rotate( final double theta )
	{
		state.rotate( theta );
	}

	@Override
	public void rotate( final double theta, final double x, final double y )
	{
		state.rotate( theta, x, y );
	}

	@Override
	public void scale( final double sx, final double sy )
	{
		state.scale( sx, sy );
	}

	@Override
	public void shear( final double shx, final double shy )
	{
		state.shear( shx, shy );
	}

	@Override
	public void transform( final AffineTransform tx )
	{
		state.transform( tx );
	}

	@Override
	public void setTransform( final AffineTransform tx )
	{
		state.setTransform( tx );
	}

	@Override
	public AffineTransform getTransform()
	{
		// Returns a copy, as Graphics2D specifies, so changing it does not alter this state.
		return state.getTransform();
	}

	@Override
	public void setBackground( final Color color )
	{
		state.setBackground( color );
	}

	@Override
	public Color getBackground()
	{
		return state.getBackground();
	}

	@Override
	public void clip( final Shape s )
	{
		state.clip( s );
	}

	@Override
	public FontRenderContext getFontRenderContext()
	{
		// Reflects the state's transform and its text antialiasing and fractional metrics hints,
		// so text measured with it follows hints set here.
		return state.getFontRenderContext();
	}

	@Override
	public Color getColor()
	{
		return state.getColor();
	}

	@Override
	public void setColor( final Color c )
	{
		// setColor also sets the paint, so getPaint returns the same colour afterwards.
		state.setColor( c );
	}

	@Override
	public void setPaintMode()
	{
		state.setPaintMode();
	}

	@Override
	public void setXORMode( final Color c1 )
	{
		// The mode is recorded on the state graphics only; with no drawing it has no effect.
		state.setXORMode( c1 );
	}

	@Override
	public Font getFont()
	{
		return state.getFont();
	}

	@Override
	public void setFont( final Font font )
	{
		state.setFont( font );
	}

	@Override
	public FontMetrics getFontMetrics( final Font f )
	{
		// Metrics come from the image graphics, so widths may differ from those on a screen or
		// printer with other settings.
		return state.getFontMetrics( f );
	}

	@Override
	public Rectangle getClipBounds()
	{
		// As Graphics specifies, null when no clip is set.
		return state.getClipBounds();
	}

	@Override
	public void clipRect( final int x, final int y, final int width, final int height )
	{
		// Intersects with the current clip, so successive calls only narrow it; setClip replaces
		// it instead.
		state.clipRect( x, y, width, height );
	}

	@Override
	public void setClip( final int x, final int y, final int width, final int height )
	{
		state.setClip( x, y, width, height );
	}

	@Override
	public Shape getClip()
	{
		// Returned in user space, with the current transform undone.
		return state.getClip();
	}

	@Override
	public void setClip( final Shape clip )
	{
		state.setClip( clip );
	}
}
