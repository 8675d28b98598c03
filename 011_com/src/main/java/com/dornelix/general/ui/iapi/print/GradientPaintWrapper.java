package com.dornelix.general.ui.iapi.print;

import com.dornelix.general.core.api.paint.SubxPaint;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Paint;
import java.awt.PaintContext;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Transparency;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;

public class GradientPaintWrapper implements SubxPaint {

	private Paint delegate;
	
	public GradientPaintWrapper(Paint paint) {
		this.delegate = paint;
	}

	@Override
	public void fill(Graphics2D graphics, Shape shape) {
		
		// Draw to a buffered image and then draw the result to the
		// graphics context.
		
		final Rectangle rect = shape.getBounds();

		// An empty bounding box draws nothing, because a compatible image cannot be created with
		// zero width or height.
		if (rect.width > 0 && rect.height > 0) {
			final BufferedImage image = GraphicsEnvironment
					.getLocalGraphicsEnvironment().getDefaultScreenDevice()
					.getDefaultConfiguration().createCompatibleImage(rect.width,
							rect.height, Transparency.BITMASK);

			// The finally block disposes of the image graphics even when filling or drawing
			// throws.
			final Graphics2D g2 = (Graphics2D) image.getGraphics();
			try {
				g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
						RenderingHints.VALUE_ANTIALIAS_ON);
				// The shape's top-left corner is moved to the image origin, and the image is drawn
				// back at rect.x, rect.y.
				g2.translate(-rect.x, -rect.y);
				g2.setPaint(delegate);
				g2.fill(shape);
				graphics
						.drawImage(image, rect.x, rect.y, rect.width,
								rect.height, null);

			} finally {
				// free resources.
				g2.dispose();
			}
		}
	}

	/**
	 * This always throws, because the wrapped paint has no single color to blend.
	 */
	public SubxPaint sover(Color color, float alpha) {
		// This class is a wrapper so these methods don't have a direct
		// correspondence...so we shouldn't even attempt to handle them.
		throw new UnsupportedOperationException(
				"GradientPaintWrapper paint does not correspond to a sover().");
	}

	public SubxPaint darker(float factor) {
		// This class is a wrapper so these methods don't have a direct
		// correspondence...so we shouldn't even attempt to handle them.
		throw new UnsupportedOperationException(
				"GradientPaintWrapper paint does not correspond to a darker().");
	}

	public Color getColor() {
		// This class is a wrapper so these methods don't have a direct
		// correspondence...so we shouldn't even attempt to handle them.
		throw new UnsupportedOperationException(
				"GradientPaintWrapper paint does not correspond to a single color.");
	}

	@Override
	public PaintContext createContext(ColorModel cm, Rectangle deviceBounds,
			Rectangle2D userBounds, AffineTransform xform, RenderingHints hints) {
		// Painting through Graphics2D.setPaint uses the wrapped paint directly.
		return delegate.createContext(cm, deviceBounds, userBounds, xform,
				hints);
	}

	@Override
	public int getTransparency() {
		return delegate.getTransparency();
	}

	/**
	 * The shape is ignored and the wrapper itself is returned.
	 */
	public Paint getPaint(Shape shape) {
		return this;
	}
}
