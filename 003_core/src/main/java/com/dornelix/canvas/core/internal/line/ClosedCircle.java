package com.dornelix.canvas.core.internal.line;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

/**
 * A hollow circle which can be attached to a {@link Line} object.
 */
public class ClosedCircle extends FilledCircle {

	/**
	 * Same ellipse as the filled circle, but outlined, and the graphics transform is restored
	 * afterwards.
	 */
	@Override
	public void paint(Graphics2D g) {
		updateEllipse();
		AffineTransform oldT = g.getTransform();
		g.transform(getTransform());
		g.draw(ellipse);
		g.setTransform(oldT);
	}

}
