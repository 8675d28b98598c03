/*
 * Draws a diamond whose four corners sit at the edge midpoints of the object bounds, in whole
 * units, and places text in the central half of those bounds.
 */
package com.dornelix.canvas.core.internal.shape;

import com.dornelix.canvas.core.iapi.AbstractShapeType;
import com.dornelix.general.core.api.geom.ISubxShape;
import com.dornelix.general.core.api.geom.SubxDimension;
import com.dornelix.general.core.api.geom.SubxRectangle;
import com.dornelix.general.core.api.geom.SubxShape;

import java.awt.Polygon;
import java.awt.Rectangle;

/**
 * Represents a rectangular shape with a diamond inscribed inside it.
 */
public class Diamond extends AbstractShapeType {

	@Override
	public SubxDimension getDefaultSize() {
		return new SubxDimension(100, 100);
	}

	@Override
	public String getName() {
		return Messages.getString("Diamond_Label"); //$NON-NLS-1$
	}

	private Polygon refreshShape() {
		int[] xPoints = new int[4];
		int[] yPoints = new int[4];

		// getBounds yields an integer Rectangle, and the casts below then truncate its centre
		// coordinates.
		Rectangle rect = shape.getObjectBounds().getBounds();

		xPoints[0] = rect.x;
		yPoints[0] = (int) rect.getCenterY();
		xPoints[1] = (int) rect.getCenterX();
		yPoints[1] = rect.y;
		xPoints[2] = rect.x + rect.width;
		yPoints[2] = (int) rect.getCenterY();
		xPoints[3] = (int) rect.getCenterX();
		yPoints[3] = rect.y + rect.height;

		return new Polygon(xPoints, yPoints, 4);
	}

	public ISubxShape getObjectOutline() {
		return SubxShape.convert(refreshShape());
	}

	public SubxRectangle getTextBounds() {
		Polygon p = refreshShape();
		SubxRectangle r = SubxRectangle.convert(p.getBounds2D());
		double w = r.width;
		double h = r.height;
		// Text takes the middle half in each dimension. For a 100 by 100 diamond at the origin
		// this is (25,25,50,50), whose corners lie exactly on the diamond's edges: (25,25)
		// satisfies x + y = 50 on the top-left edge.
		return new SubxRectangle(r.x + w / 4, r.y + h / 4, w / 2, h / 2);
	}

	@Override
	public boolean isAspectRatioConstrained() {
		return false;
	}

}
