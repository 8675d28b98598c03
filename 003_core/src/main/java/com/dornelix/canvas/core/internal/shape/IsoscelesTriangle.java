/*
 * Builds an isosceles triangle with its apex at the top centre, passed through ShapeUtil.invert
 * when isInverted is set. Text goes in a band one third of the height tall inside the triangle.
 * getTextBounds rebuilds the polygon and casts it back to Polygon to find where the sides cross
 * that band.
 */
package com.dornelix.canvas.core.internal.shape;

import com.dornelix.general.core.api.geom.SubxRectangle;

import java.awt.Polygon;
import java.awt.Shape;

public class IsoscelesTriangle extends AbstractTriangularShape {
	@Override
	public String getName() {return Messages.getString("IsoscelesTriangle_Label");}
	@Override
	public SubxRectangle getTextBounds() {
		Polygon p = (Polygon) refreshShape();
		int[] x = p.xpoints;
		int[] y = p.ypoints;

		SubxRectangle rect = shape.getObjectBounds();

	    // Upright text uses the bottom third of the bounds and inverted text the top third. Y is
	    // the band's top edge when upright and its bottom edge when inverted.
	    double topY = isInverted() ?
	    		rect.y :
	    			rect.y + (rect.height * 2.0) / 3.0;
	    double Y = isInverted() ?
	    		topY + rect.height / 3.0 :
	    			topY;
	    // Lines through p0-p1 and p1-p2 are evaluated at Y. Bounds 0,0,90,90 give points (0,90),
	    // (45,0), (90,90), so Y is 60, leftX 15 and rightX 75, a box 60 wide starting at y 60.
	    double leftX = ((double)(x[1] - x[0]) / (double)(y[1] - y[0])) * (Y - y[0]) + (double)x[0];
	    double rightX = ((double)(x[2] - x[1]) / (double)(y[2] - y[1])) * (Y - y[1]) + (double)x[1];


		return new SubxRectangle(leftX, topY, rightX - leftX, rect.height / 3.0);
	}

	@Override
	protected Shape refreshShape() {
		SubxRectangle bounds = shape.getObjectBounds();
		int[] x = new int[3], y = new int[3];

		x[0] = (int)(bounds.x);
		y[0] = (int)(bounds.y + bounds.height);
		x[1] = (int)(bounds.x + bounds.width / 2.0);
		y[1] = (int)(bounds.y);
		x[2] = (int)(bounds.x + bounds.width);
		y[2] = (int)(bounds.y + bounds.height);

		if(isInverted()) {
		  ShapeUtil.invert(x, y, bounds.getBounds(), true);
		}

		return new Polygon(x, y, 3);
	}
}
