/*
 * Right triangle with the right angle at bottom left and the hypotenuse from bottom right to top
 * left; when inverted it is flipped top to bottom. Text sits in a band a third of the height on
 * the wide side.
 */
package com.dornelix.canvas.core.internal.shape;

import com.dornelix.general.core.api.geom.SubxRectangle;

import java.awt.Polygon;
import java.awt.Shape;

public class RightTriangle extends AbstractTriangularShape
{
	@Override
	public String getName()
	{
		return Messages.getString("RightTriangle_Label");  //$NON-NLS-1$
	}

	@Override
	protected Shape refreshShape()
	{
		int[] x = new int[3];
		int[] y = new int[3];
		
		SubxRectangle rect = shape.getObjectBounds();
		
		x[0] = (int)rect.x;
		y[0] = (int)(rect.y + rect.height);
		
		x[1] = (int)(rect.x + rect.width);
		y[1] = (int)(rect.y + rect.height);
		
		x[2] = (int)rect.x;
		y[2] = (int)rect.y;
		
		if (isInverted())
		{
			ShapeUtil.invert(x, y, rect.getBounds(), true);
		}
		
		return new Polygon(x, y, 3);
	}

	@Override
	public SubxRectangle getTextBounds()
	{
		Polygon p = (Polygon)refreshShape();
		int[] x = p.xpoints;
		int[] y = p.ypoints;
		
		SubxRectangle rect = shape.getObjectBounds();
		
		// Y is the band edge nearest the apex, where the band is narrowest. For 90x90 bounds at
		// the origin, the uninverted band starts at y 60, where the hypotenuse is at x 60, giving
		// a 56x26 area at (2,62).
		double topY = isInverted() ? rect.y : rect.y + rect.height * 2 / 3;
		double Y = isInverted() ? topY + rect.height / 3 : topY;
		
		double leftX = rect.x;
		double rightX =  ((double)(x[1] - x[2])) / (y[1] - y[2])  * (Y - y[2]) + x[2];
		
		return new SubxRectangle(leftX + 2, topY + 2, rightX - leftX - 4, rect.height / 3 - 4);
	}

}
