/*
 * Wraps one Graphics2D and keeps no state of its own: setters and getters go straight to it, so
 * fill reads the same paint a caller last set. The int fill shortcuts build the equivalent shape
 * and pass it to fill(Shape), so they meet the same paint check as shape fills, while outlines,
 * text, images and clearRect go straight to the delegate. create wraps the delegate's copy so
 * nested painting keeps the rule, and dispose ends the delegate, so the wrapped graphics is
 * unusable afterwards.
 */
package com.dornelix.general.ui.iapi.print;

import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ImageObserver;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.RenderableImage;
import java.text.AttributedCharacterIterator;
import java.util.Map;

/**
 * The graphics components print through. Everything goes to the printer's graphics, except that a
 * fill with a paint other than a plain colour (a gradient, say) is rendered into an image first
 * by GradientPaintWrapper, which printers reproduce reliably.
 */
public class SubxPrintGraphics extends Graphics2D
{
	/**
	 * Receives all state and drawing; the gradient path is handed it as well, together with the
	 * shape to fill.
	 */
	private final Graphics2D delegate;

	public SubxPrintGraphics( final Graphics2D delegate )
	{
		this.delegate = delegate;
	}

	@Override
	public void fill( final Shape s )
	{
		// The paint is read from the delegate at each call, so a setPaint or setColor just before
		// fill decides the path. Null or a Color takes the direct fill; anything else, such as a
		// GradientPaint or TexturePaint, goes to a new GradientPaintWrapper built for this one
		// fill with the delegate and the shape.
		final Paint paint = delegate.getPaint();
		if( paint == null || paint instanceof Color )
			delegate.fill( s );
		else
			new GradientPaintWrapper( paint ).fill( delegate, s );
	}

	@Override
	public void fillRect( final int x, final int y, final int width, final int height )
	{
		// fillRect(2, 3, 10, 5) becomes a Rectangle at 2,3 of 10 by 5, the same area the int form
		// covers, so the paint check applies to it.
		fill( new Rectangle( x, y, width, height ) );
	}

	@Override
	public void fillRoundRect( final int x, final int y, final int width, final int height, final int arcWidth, final int arcHeight )
	{
		// Arc width and height are whole corner diameters in both forms, so the rounded corners
		// match the int call.
		fill( new RoundRectangle2D.Float( x, y, width, height, arcWidth, arcHeight ) );
	}

	@Override
	public void fillOval( final int x, final int y, final int width, final int height )
	{
		// The ellipse is the one inscribed in the given box, as fillOval draws it.
		fill( new Ellipse2D.Float( x, y, width, height ) );
	}

	@Override
	public void fillArc( final int x, final int y, final int width, final int height, final int startAngle, final int arcAngle )
	{
		// Arc2D.PIE closes the arc with two lines to the centre, giving the wedge fillArc fills;
		// angles are degrees counterclockwise from three o'clock in both.
		fill( new Arc2D.Float( x, y, width, height, startAngle, arcAngle, Arc2D.PIE ) );
	}

	@Override
	public void fillPolygon( final int[] xPoints, final int[] yPoints, final int nPoints )
	{
		// Polygon fills with the even-odd rule, as fillPolygon does, so self-crossing outlines
		// leave the same holes; only the first nPoints entries of each array are used.
		fill( new Polygon( xPoints, yPoints, nPoints ) );
	}

	@Override
	public Graphics create()
	{
		// The copy is wrapped again so a child graphics, such as the one Swing makes for each
		// component it paints, still routes gradient fills; the cast needs the delegate's copy to
		// be a Graphics2D.
		return new SubxPrintGraphics( (Graphics2D) delegate.create() );
	}

	@Override
	public void dispose()
	{
		// Ends the delegate; this wrapper cannot be used after it.
		delegate.dispose();
	}

	@Override
	public void draw( final Shape s )
	{
		// Outlines go straight to the delegate with whatever paint is set; only fills are checked.
		delegate.draw( s );
	}

	@Override
	public boolean drawImage( final Image img, final AffineTransform xform, final ImageObserver obs )
	{
		// Images bypass the paint check and go to the delegate unchanged.
		return delegate.drawImage( img, xform, obs );
	}

	@Override
	public void drawImage( final BufferedImage img, final BufferedImageOp op, final int x, final int y )
	{
		delegate.drawImage( img, op, x, y );
	}

	@Override
	public void drawRenderedImage( final RenderedImage img, final AffineTransform xform )
	{
		delegate.drawRenderedImage( img, xform );
	}

	@Override
	public void drawRenderableImage( final RenderableImage img, final AffineTransform xform )
	{
		delegate.drawRenderableImage( img, xform );
	}

	@Override
	public void drawString( final String str, final int x, final int y )
	{
		// Text is drawn by the delegate with the current paint, gradient or not.
		delegate.drawString( str, x, y );
	}

	@Override
	public void drawString( final String str, final float x, final float y )
	{
		delegate.drawString( str, x, y );
	}

	@Override
	public void drawString( final AttributedCharacterIterator iterator, final int x, final int y )
	{
		delegate.drawString( iterator, x, y );
	}

	@Override
	public void drawString( final AttributedCharacterIterator iterator, final float x, final float y )
	{
		delegate.drawString( iterator, x, y );
	}

	@Override
	public void drawGlyphVector( final GlyphVector g, final float x, final float y )
	{
		delegate.drawGlyphVector( g, x, y );
	}

	@Override
	public boolean hit( final Rectangle rect, final Shape s, final boolean onStroke )
	{
		return delegate.hit( rect, s, onStroke );
	}

	@Override
	public GraphicsConfiguration getDeviceConfiguration()
	{
		return delegate.getDeviceConfiguration();
	}

	@Override
	public void setComposite( final Composite comp )
	{
		delegate.setComposite( comp );
	}

	@Override
	public void setPaint( final Paint paint )
	{
		// The paint stored here is what fill reads on its next call.
		delegate.setPaint( paint );
	}

	@Override
	public void setStroke( final Stroke s )
	{
		delegate.setStroke( s );
	}

	@Override
	public void setRenderingHint( final RenderingHints.Key hintKey, final Object hintValue )
	{
		delegate.setRenderingHint( hintKey, hintValue );
	}

	@Override
	public Object getRenderingHint( final RenderingHints.Key hintKey )
	{
		return delegate.getRenderingHint( hintKey );
	}

	@Override
	public void setRenderingHints( final Map<?, ?> hints )
	{
		delegate.setRenderingHints( hints );
	}

	@Override
	public void addRenderingHints( final Map<?, ?> hints )
	{
		delegate.addRenderingHints( hints );
	}

	@Override
	public RenderingHints getRenderingHints()
	{
		return delegate.getRenderingHints();
	}

	@Override
	public void translate( final int x, final int y )
	{
		// Moves the delegate's origin; shapes built by the fill shortcuts are in user space, so
		// they move with it.
		delegate.translate( x, y );
	}

	@Override
	public void translate( final double tx, final double ty )
	{
		delegate.translate( tx, ty );
	}

	@Override
	public void rotate( final double theta )
	{
		delegate.rotate( theta );
	}

	@Override
	public void rotate( final double theta, final double x, final double y )
	{
		delegate.rotate( theta, x, y );
	}

	@Override
	public void scale( final double sx, final double sy )
	{
		delegate.scale( sx, sy );
	}

	@Override
	public void shear( final double shx, final double shy )
	{
		delegate.shear( shx, shy );
	}

	@Override
	public void transform( final AffineTransform tx )
	{
		delegate.transform( tx );
	}

	@Override
	public void setTransform( final AffineTransform tx )
	{
		delegate.setTransform( tx );
	}

	@Override
	public AffineTransform getTransform()
	{
		// Graphics2D returns a copy of the transform, so changing it does not move later drawing.
		return delegate.getTransform();
	}

	@Override
	public Paint getPaint()
	{
		return delegate.getPaint();
	}

	@Override
	public Composite getComposite()
	{
		return delegate.getComposite();
	}

	@Override
	public void setBackground( final Color color )
	{
		delegate.setBackground( color );
	}

	@Override
	public Color getBackground()
	{
		return delegate.getBackground();
	}

	@Override
	public Stroke getStroke()
	{
		return delegate.getStroke();
	}

	@Override
	public void clip( final Shape s )
	{
		// Clip and transform live on the delegate, which the gradient path is also given.
		delegate.clip( s );
	}

	@Override
	public FontRenderContext getFontRenderContext()
	{
		return delegate.getFontRenderContext();
	}

	@Override
	public Color getColor()
	{
		return delegate.getColor();
	}

	@Override
	public void setColor( final Color c )
	{
		// Graphics2D.setColor also sets the paint to that colour, so after it fill takes the
		// direct path even if a gradient was set before.
		delegate.setColor( c );
	}

	@Override
	public void setPaintMode()
	{
		delegate.setPaintMode();
	}

	@Override
	public void setXORMode( final Color c1 )
	{
		// XOR mode is set on the delegate; fill still picks its path by the paint alone.
		delegate.setXORMode( c1 );
	}

	@Override
	public Font getFont()
	{
		return delegate.getFont();
	}

	@Override
	public void setFont( final Font font )
	{
		delegate.setFont( font );
	}

	@Override
	public FontMetrics getFontMetrics( final Font f )
	{
		return delegate.getFontMetrics( f );
	}

	@Override
	public Rectangle getClipBounds()
	{
		return delegate.getClipBounds();
	}

	@Override
	public void clipRect( final int x, final int y, final int width, final int height )
	{
		delegate.clipRect( x, y, width, height );
	}

	@Override
	public void setClip( final int x, final int y, final int width, final int height )
	{
		delegate.setClip( x, y, width, height );
	}

	@Override
	public Shape getClip()
	{
		return delegate.getClip();
	}

	@Override
	public void setClip( final Shape clip )
	{
		delegate.setClip( clip );
	}

	@Override
	public void copyArea( final int x, final int y, final int width, final int height, final int dx, final int dy )
	{
		delegate.copyArea( x, y, width, height, dx, dy );
	}

	@Override
	public void drawLine( final int x1, final int y1, final int x2, final int y2 )
	{
		delegate.drawLine( x1, y1, x2, y2 );
	}

	@Override
	public void clearRect( final int x, final int y, final int width, final int height )
	{
		// Clears with the background colour, which does not use the paint, so it needs no paint
		// check.
		delegate.clearRect( x, y, width, height );
	}

	@Override
	public void drawRoundRect( final int x, final int y, final int width, final int height, final int arcWidth, final int arcHeight )
	{
		delegate.drawRoundRect( x, y, width, height, arcWidth, arcHeight );
	}

	@Override
	public void drawOval( final int x, final int y, final int width, final int height )
	{
		delegate.drawOval( x, y, width, height );
	}

	@Override
	public void drawArc( final int x, final int y, final int width, final int height, final int startAngle, final int arcAngle )
	{
		delegate.drawArc( x, y, width, height, startAngle, arcAngle );
	}

	@Override
	public void drawPolyline( final int[] xPoints, final int[] yPoints, final int nPoints )
	{
		delegate.drawPolyline( xPoints, yPoints, nPoints );
	}

	@Override
	public void drawPolygon( final int[] xPoints, final int[] yPoints, final int nPoints )
	{
		delegate.drawPolygon( xPoints, yPoints, nPoints );
	}

	@Override
	public boolean drawImage( final Image img, final int x, final int y, final ImageObserver observer )
	{
		return delegate.drawImage( img, x, y, observer );
	}

	@Override
	public boolean drawImage( final Image img, final int x, final int y, final int width, final int height, final ImageObserver observer )
	{
		return delegate.drawImage( img, x, y, width, height, observer );
	}

	@Override
	public boolean drawImage( final Image img, final int x, final int y, final Color bgcolor, final ImageObserver observer )
	{
		return delegate.drawImage( img, x, y, bgcolor, observer );
	}

	@Override
	public boolean drawImage( final Image img, final int x, final int y, final int width, final int height, final Color bgcolor, final ImageObserver observer )
	{
		return delegate.drawImage( img, x, y, width, height, bgcolor, observer );
	}

	@Override
	public boolean drawImage( final Image img, final int dx1, final int dy1, final int dx2, final int dy2, final int sx1, final int sy1, final int sx2, final int sy2, final ImageObserver observer )
	{
		return delegate.drawImage( img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, observer );
	}

	@Override
	public boolean drawImage( final Image img, final int dx1, final int dy1, final int dx2, final int dy2, final int sx1, final int sy1, final int sx2, final int sy2, final Color bgcolor, final ImageObserver observer )
	{
		return delegate.drawImage( img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, bgcolor, observer );
	}
}
