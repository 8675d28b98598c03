/*
 * Draws an arrow head as an isosceles triangle whose tip is at the origin and whose base lies at y
 * equal to the height. The triangle is rebuilt before every bounds query and paint, so it follows
 * the current width and height. getTransform places it on the line. The width-to-height ratio
 * comes from getAspectRatio.
 */
package com.dornelix.canvas.core.internal.line;

import com.dornelix.canvas.core.iapi.line.AbstractSizedLinePointDecoration;
import com.dornelix.general.core.api.geom.SubxRectangle;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;

/**
 * A filled arrow head which can be attached to {@link Line} objects.
 */
public class FilledArrowHead extends AbstractSizedLinePointDecoration {

	/**
	 * Transient and null until updateTriangle first runs.
	 */
	transient protected Path2D.Double triangle;

	/**
	 * Updates the internal shape {@link #triangle}.
	 */
	protected void updateTriangle() {
		double width = getWidth();
		double height = getHeight();
		triangle = new Path2D.Double();
		// For width 10 and height 15 the corners are (-5,15), (0,0) and (5,15).
		triangle.moveTo(-width / 2.0, height);
		triangle.lineTo(0.0, 0.0);
		triangle.lineTo(width / 2.0, height);
		triangle.closePath();
	}

	@Override
	public SubxRectangle getBounds() {
		updateTriangle();
		return getTransform().createTransformedShape(triangle).getBounds2D();
	}

	@Override
	public void paint(Graphics2D g) {
		updateTriangle();
		// The old transform is saved and restored so the caller's Graphics2D state is unchanged
		// after painting.
		AffineTransform oldT = g.getTransform();
		g.transform(getTransform());
		g.fill(triangle);
		g.setTransform(oldT);
	}

	private static final double sAspectRatio = 1.5;

	@Override
	public double getAspectRatio() {
		return sAspectRatio;
	}

}
