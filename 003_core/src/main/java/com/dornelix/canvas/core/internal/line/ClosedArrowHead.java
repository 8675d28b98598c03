package com.dornelix.canvas.core.internal.line;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

/**
 * A hollow arrow head which can be attached to {@link Line} objects.
 */
public class ClosedArrowHead extends FilledArrowHead {

	/**
	 * Same triangle as the filled head, but outlined, and the graphics transform is restored
	 * afterwards.
	 */
	@Override
	public void paint(Graphics2D g) {
		updateTriangle();
		AffineTransform oldT = g.getTransform();
		g.transform(getTransform());
		g.draw(triangle);
		g.setTransform(oldT);
	}

}
