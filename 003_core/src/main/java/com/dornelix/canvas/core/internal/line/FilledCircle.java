package com.dornelix.canvas.core.internal.line;

import com.dornelix.canvas.core.iapi.line.AbstractSizedLinePointDecoration;
import com.dornelix.general.core.api.geom.SubxEllipse;
import com.dornelix.general.core.api.geom.SubxRectangle;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

/**
 * A filled circle which can be attached to {@link Line} objects.
 */
public class FilledCircle extends AbstractSizedLinePointDecoration {

	/**
	 * The internal shape of the circle in object space.
	 */
	transient protected SubxEllipse ellipse;

	/**
	 * Recreates the internal shape {@link #ellipse} with the current size.
	 */
	protected void updateEllipse() {
		ellipse = new SubxEllipse(getObjectBounds(), null);
	}

	/**
	 * Returns the bounds of the ellipse in object space. 
	 * 
	 * @return the bounds of the ellipse in obect space
	 */
	protected SubxRectangle getObjectBounds() {
		// Centred on x = 0 and extending from y = 0 to height. Width 4 and height 4 give x from -2
		// to 2 and y from 0 to 4.
		return new SubxRectangle(-getWidth() / 2, 0.0, getWidth(), getHeight());
	}

	@Override
	public SubxRectangle getBounds() {
		// Rebuilt on each call because the transient field is null after deserialisation and the
		// size may have changed.
		updateEllipse();
		return getTransform().createTransformedShape(ellipse).getBounds2D();
	}

	@Override
	public void paint(Graphics2D g) {
		updateEllipse();
		AffineTransform oldT = g.getTransform();
		g.transform(getTransform());
		g.fill(ellipse);
		g.setTransform(oldT);
	}

	@Override
	public double getAspectRatio() {
		return 1;
	}
}
