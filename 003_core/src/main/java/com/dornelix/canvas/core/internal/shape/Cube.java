/*
 * Draws a box as three faces: a front rectangle in the lower left of the bounds, plus top and
 * right quadrilaterals joining it to an equal back rectangle shifted to the upper right. The depth
 * ratio is stored on the host shape and defaults to 0.8. It sets the front face's share of the
 * width and height, so a larger ratio means a shallower recess. getFaces feeds both the unioned
 * outline and paint, which strokes each face separately.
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
import java.awt.Polygon;
import java.awt.geom.Area;

/**
 * A rectangular cube whose depth recedes toward the upper right.
 */
public class Cube extends AbstractShapeType implements X3DShape {
	public SubxDimension getDefaultSize() {
		return new SubxDimension(100, 100);
	}

	
	public boolean isAspectRatioConstrained() {
		return false;
	}

	public String getName() {
		return Messages.getString("Cube_Label"); //$NON-NLS-1$
	}

	private static final Percentage sDepthRatio = new Percentage(0.8);

	@Override
	public ISubxShape getObjectOutline() {
		Area[] shapes = getFaces();
		// getFaces builds new Areas on each call, so adding into the first face alters nothing
		// shared.
		Area area = shapes[0];
		area.add(shapes[1]);
		area.add(shapes[2]);
		return SubxShape.convert(area);
	}

	protected Area[] getFaces() {
		SubxRectangle bounds = shape.getObjectBounds();
		double depth = getDepth().doubleValue();
		// For 100 by 100 bounds at the origin with depth 0.8, front is (0,20,80,80) and back is
		// (20,0,80,80). The top face is then (0,20),(20,0),(100,0),(80,20) and the right face is
		// (80,20),(100,0),(100,80),(80,100).
		SubxRectangle front = new SubxRectangle(bounds.x, bounds.y + bounds.height * (1 - depth),
				bounds.width * depth, bounds.height * depth);
		SubxRectangle back = new SubxRectangle(bounds.x + bounds.width
				* (1 - depth), bounds.y, bounds.width * depth, bounds.height
				* depth);

		int x[] = new int[4];
		int y[] = new int[4];
		// The casts truncate corner coordinates to ints, so the side faces can sit up to a unit
		// off the fractional front rectangle.
		x[0] = (int)front.x;
		y[0] = (int)front.y;
		x[1] = (int)back.x;
		y[1] = (int)back.y;
		x[2] = (int) (back.x + back.width);
		y[2] = (int)back.y;
		x[3] = (int) (front.x + front.width);
		y[3] = (int)front.y;
		Polygon top = new Polygon(x, y, 4);

		x[0] = (int) (front.x + front.width);
		y[0] = (int)front.y;
		x[1] = (int) (back.x + back.width);
		y[1] = (int)back.y;
		x[2] = (int) (back.x + back.width);
		y[2] = (int) (back.y + back.height);
		x[3] = (int) (front.x + front.width);
		y[3] = (int) (front.y + front.height);
		Polygon right = new Polygon(x, y, 4);
		return new Area[] {new Area(front), new Area(top), new Area(right)};
	}

	@Override
	public SubxRectangle getTextBounds() {
		SubxRectangle bounds = shape.getObjectBounds();
		double depth = getDepth().doubleValue();
		// Recomputes the same front rectangle as getFaces. The two must change together, or the
		// text will leave the front face.
		SubxRectangle front = new SubxRectangle(bounds.x, bounds.y + bounds.height * (1 - depth),
				bounds.width * depth, bounds.height * depth);
		front.grow(-2, -2);
		return front;
	}

	@Override
	public void paint(Graphics2D g) {
		setup(g);
		for (Area i : getFaces())
			g.draw(i);
	
	}
	private static final XAnonymousProperty<Percentage> sDepthProperty = XAnonymousProperty.cFactory
	.getAnalog(X3DShape.cDepthProperty);

	@Override
	public boolean canSetDepth() {
		return canSetProperties();
	}

	@Override
	public Percentage getDepth() {
		Percentage depth = shape != null ? shape
		.get(sDepthProperty)
		: null;
		if (depth != null)
			return depth;
		return sDepthRatio;
	}

	@Override
	public void setDepth(Percentage newDepth) {
		// Null, values outside 0 to 1, and calls made while depth cannot be set are ignored. At 1
		// the front fills the bounds and the other faces collapse to lines.
		if (canSetDepth() && newDepth != null && newDepth.doubleValue() >= 0.0 && newDepth.doubleValue() <= 1.0)
			shape.set(sDepthProperty, newDepth);
	}
	
}
