/*
 * Draws a cylinder from two end ellipses and a body rectangle spanning between their centre lines.
 * Their size comes from a depth ratio stored on the host shape, defaulting to 0.8. The outline is
 * the union of all three parts. paint rebuilds the same parts and combines them differently, so
 * the whole top rim shows while only the front half of the bottom rim is drawn.
 */
package com.dornelix.canvas.core.internal.shape;

import com.dornelix.canvas.core.iapi.AbstractShapeType;
import com.dornelix.canvas.core.iapi.shape.X3DShape;
import com.dornelix.general.core.api.geom.ISubxShape;
import com.dornelix.general.core.api.geom.SubxDimension;
import com.dornelix.general.core.api.geom.SubxRectangle;
import com.dornelix.general.core.api.geom.SubxShape;
import com.dornelix.general.core.api.property.XAnonymousProperty;
import com.dornelix.general.core.iapi.math.Percentage;

import java.awt.Graphics2D;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;

/**
 * Represents a standard cylinder shape.
 */
public class Cylinder extends AbstractShapeType implements X3DShape {

	@Override
	public SubxDimension getDefaultSize() {
		return new SubxDimension(60, 100);
	}

	public String getName() {
		return Messages.getString("Cylinder_Label"); //$NON-NLS-1$
	}

	public ISubxShape getObjectOutline() {
		SubxRectangle objectBounds = shape.getObjectBounds();
		// Ellipse height is the bounds height times one minus the ratio. Height 100 with 0.8 gives
		// 20, so the top ellipse covers 0 to 20, the bottom 80 to 100 and the body 10 to 90. A
		// ratio of 1 leaves a plain rectangle.
		double depth = objectBounds.getHeight()
				* (1 - getDepth().doubleValue());
		
		Area top = new Area(new Ellipse2D.Double(objectBounds.x,
				objectBounds.y, objectBounds.width, depth));

		Area bottom = new Area(new Ellipse2D.Double(objectBounds.x,
				objectBounds.y + objectBounds.height - depth,
				objectBounds.width, depth));

		Area body = new Area(new SubxRectangle(objectBounds.x, objectBounds.y
				+ depth / 2, objectBounds.width, objectBounds.height - depth));

		body.add(top);
		body.add(bottom);
		
		return SubxShape.convert(body);
	}

	public SubxRectangle getTextBounds() {
		SubxRectangle objectBounds = shape.getObjectBounds();
		double depth = objectBounds.getHeight()
				* (1 - getDepth().doubleValue());
		// The text box is the body rectangle between the two ellipse centre lines, inset with
		// grow(-2, -2).
		SubxRectangle textBox = new SubxRectangle(objectBounds.x,
				objectBounds.y + depth / 2, objectBounds.width, objectBounds.height - depth);
		textBox.grow(-2, -2);
		return textBox;
	}

	public boolean isAspectRatioConstrained() {
		return false;
	}

	public void paint(Graphics2D g) {
		setup(g);
		SubxRectangle objectBounds = shape.getObjectBounds();
		// This geometry repeats getObjectOutline and must be kept in step with it.
		double depth = objectBounds.getHeight()
				* (1 - getDepth().doubleValue());
		Area top = new Area(new Ellipse2D.Double(objectBounds.x,
				objectBounds.y, objectBounds.width, depth));
		Area bottom = new Area(new Ellipse2D.Double(objectBounds.x,
				objectBounds.y + objectBounds.height - depth, objectBounds.width, depth));
		Area body = new Area(new SubxRectangle(objectBounds.x,
				objectBounds.y + depth / 2, objectBounds.width, objectBounds.height - depth));

		// Adding the bottom ellipse merges its back half into the body. Subtracting the top
		// removes the body's upper part, so drawing top and body separately shows the full upper
		// rim.
		body.add(bottom);
		body.subtract(top);

		g.draw(top);
		g.draw(body);
	}

	private static final Percentage sDepthRatio = new Percentage(0.8);

	private static final XAnonymousProperty<Percentage> sDepthProperty = XAnonymousProperty.cFactory
	.getAnalog(X3DShape.cDepthProperty);

	public boolean canSetDepth() {
		return canSetProperties();
	}

	public Percentage getDepth() {
		Percentage depth = shape != null ? shape
				.get(sDepthProperty)
				: null;
		if (depth != null)
			return depth;
		return sDepthRatio;
	}

	public void setDepth(Percentage newDepth) {
		// Null, values outside 0 to 1, and calls made while depth cannot be set are ignored.
		if (canSetDepth() && newDepth != null && newDepth.doubleValue() >= 0.0 && newDepth.doubleValue() <= 1.0) {
			shape.set(sDepthProperty, newDepth);
		}
	}

}
