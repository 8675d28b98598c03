/*
 * Builds a single-headed wide arrow as a seven-point polygon. The polygon is first laid out
 * pointing right or down, then passed through ShapeUtil.invert when the direction is cLeft or cUp.
 * Head length and shaft thickness come from the inherited arrow-length and shaft-thickness
 * percentages, clamped to the bounds, with coordinates truncated to integers. Text bounds leave
 * room on the head side using fixed fractions of the bounds.
 */
package com.dornelix.canvas.core.internal.shape;

import com.dornelix.general.core.api.Direction;
import com.dornelix.general.core.api.geom.ISubxShape;
import com.dornelix.general.core.api.geom.SubxRectangle;
import com.dornelix.general.core.api.geom.SubxShape;

import java.awt.Polygon;

public class FatArrow extends AbstractArrow{
	@Override
	public String getName() {
	    return Messages.getString("FatArrow_Label");
	}

	@Override
	public ISubxShape getObjectOutline() {
		Direction direction = getDirection();
		SubxRectangle bounds = shape.getObjectBounds();
		int[] x = new int[7], y = new int[7];
		if(direction == Direction.cLeft || direction == Direction.cRight) {
			// Unlike the double arrow, the whole arrow-length fraction goes to the one head,
			// capped at the full width.
			double arrowheadLength = Math.min(bounds.getWidth() * getArrowLength().doubleValue(), bounds.getWidth());
            double thickness = Math.min(bounds.getHeight() * getShaftThickness().doubleValue(), bounds.getHeight());

			// Points run from the tail's top shaft corner to the head, out to the head's top
			// corner, to the tip on the right edge at mid-height, and back along the bottom to the
			// tail.
			x[0] = (int) bounds.x;
			y[0] = (int) (bounds.y + (bounds.height - thickness) / 2.0);
			x[1] = (int) (bounds.x + bounds.width - arrowheadLength);
			y[1] = y[0];
			x[2] = x[1];
			y[2] = (int) bounds.y;
		    x[3] = (int) (bounds.x + bounds.width);
		    y[3] = (int) (bounds.y + bounds.height / 2.0);
		    x[4] = x[1];
		    y[4] = (int) (bounds.y + bounds.height);
		    x[5] = x[1];
		    y[5] = (int) ((double)y[0] + thickness);
		    x[6] = x[0];
		    y[6] = y[5];

		    // The horizontal points are inverted with false, whereas the vertical branch passes
		    // true.
		    if(direction == Direction.cLeft) {
		      ShapeUtil.invert(x, y, bounds.getBounds(), false);
		    }
		}
		else {
			double arrowheadLength = Math.min(bounds.getHeight() * getArrowLength().doubleValue(), bounds.getHeight());
			double thickness = Math.min(bounds.getWidth() * getShaftThickness().doubleValue(), bounds.getWidth());

		    // The vertical layout starts at the shaft's right edge on the top side, runs down to
		    // the head, goes around the tip at the bottom centre, and comes back up the shaft's
		    // left edge.
		    x[0] = (int) (bounds.x + bounds.width - (bounds.width - thickness) / 2.0);
		    y[0] = (int) (bounds.y);
		    x[1] = x[0];
		    y[1] = (int) (bounds.y + bounds.height - arrowheadLength);
		    x[2] = (int) (bounds.x + bounds.width);
		    y[2] = y[1];
		    x[3] = (int) (bounds.x + bounds.width / 2.0);
		    y[3] = (int) (bounds.y + bounds.height);
		    x[4] = (int) (bounds.x);
		    y[4] = y[1];
		    x[5] = (int) (bounds.x + (bounds.width - thickness) / 2.0);
		    y[5] = y[1];
		    x[6] = x[5];
		    y[6] = y[0];

		    if(direction == Direction.cUp) {
		      ShapeUtil.invert(x, y, bounds.getBounds(), true);
		    }
		}

		Polygon p = new Polygon(x, y, x.length);
		return SubxShape.convert(p);
	}

	@Override
	public SubxRectangle getTextBounds() {
		Direction direction = getDirection();
		SubxRectangle bounds = shape.getObjectBounds();

		double x, width, y, height;
		if(direction == Direction.cLeft || direction == Direction.cRight) {
			double arrowGap = bounds.getHeight() / 4.0;
			double thickness = bounds.getHeight() / 3.0;

			// The text band is the middle third of the height, inset 2 above and below. A
			// left-pointing arrow starts the band a quarter height in, otherwise 2 in. In this
			// branch the width is reduced by 2 plus that quarter, so height 40 and width 100 give
			// width 88.
			x = bounds.x + (direction == Direction.cLeft ? arrowGap : 2);
			width = bounds.width - 2 - arrowGap;
			y = bounds.y + thickness + 2;
			height = thickness - 4;
		}
		else {
			double arrowGap = bounds.getWidth() / 4.0;
			double thickness = bounds.getWidth() / 3.0;

			x = bounds.x + thickness + 2;
			width = thickness - 4;
			// For vertical arrows an upward arrow starts the band a quarter of the width down,
			// otherwise 2 down, and the height loses 2 plus that quarter.
			y = bounds.y + (direction == Direction.cUp ? arrowGap : 2);
			height = bounds.height - 2 - arrowGap;
		}

		return new SubxRectangle(x, y, width, height);
	}
}
