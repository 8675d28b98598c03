/*
 * Builds a wide double-headed arrow as a ten-point polygon inside the object bounds. The arrow
 * lies along the x axis for cLeft and cRight and along the y axis for any other direction. Head
 * length and shaft thickness come from the inherited arrow-length and shaft-thickness percentages,
 * each clamped to the bounds, and coordinates are truncated to whole numbers. Text bounds use
 * fixed fractions of the bounds instead of those settings.
 */
package com.dornelix.canvas.core.internal.shape;

import com.dornelix.general.core.api.Direction;
import com.dornelix.general.core.api.geom.ISubxShape;
import com.dornelix.general.core.api.geom.SubxRectangle;
import com.dornelix.general.core.api.geom.SubxShape;
import com.dornelix.general.core.iapi.math.Percentage;

import java.awt.Polygon;

public class DoubleFatArrow extends AbstractArrow {
	@Override
	public String getName() {return Messages.getString("DoubleFatArrow_Label");}

	@Override
	public ISubxShape getObjectOutline() {
		Direction direction = getDirection();
		SubxRectangle bounds = shape.getObjectBounds();
		int[] x = new int[10], y = new int[10];
		if(direction == Direction.cLeft || direction == Direction.cRight) {
			// Each head takes arrowLength / 2 of the width, at most half of it. With the default
			// 0.5 from getDefaultArrowLength and width 200, each head is 50 long.
			double arrowheadLength = Math.min(bounds.getWidth() * getArrowLength().doubleValue() / 2.0,
					bounds.getWidth() / 2.0);
			double thickness = Math.min(bounds.getHeight() * getShaftThickness().doubleValue(),
					bounds.getHeight());

		    // Points run from the left head's top base corner, along the shaft's top to the right
		    // head base, to the right tip at mid-height, back along the bottom, and end at the
		    // left tip.
		    x[0] = (int) (bounds.x + arrowheadLength);
		    y[0] = (int) bounds.y;
		    x[1] = x[0];
		    y[1] = (int) (bounds.y + (bounds.height - thickness) / 2.0);
		    x[2] = (int) (bounds.x + bounds.width - arrowheadLength);
		    y[2] = y[1];
		    x[3] = x[2];
		    y[3] = y[0];
		    x[4] = (int) (bounds.x + bounds.width);
		    y[4] = (int) (bounds.y + bounds.height / 2.0);
		    x[5] = x[2];
		    y[5] = (int) (bounds.y + bounds.height);
		    x[6] = x[2];
		    // The shaft's bottom edge is the already truncated top edge plus the thickness.
		    y[6] = (int) ((double) y[1] + thickness);
		    x[7] = x[0];
		    y[7] = y[6];
		    x[8] = x[0];
		    y[8] = y[5];
		    x[9] = (int) (bounds.x);
		    y[9] = y[4];
		}
		else {
			double arrowheadLength = Math.min(bounds.getHeight() * getArrowLength().doubleValue() / 2.0,
					bounds.getHeight() / 2.0);
			double thickness = Math.min(bounds.getWidth() * getShaftThickness().doubleValue(),
					bounds.getWidth());

		    // The vertical layout turns the same ten points onto the y axis. It goes from the top
		    // head's left base corner down the shaft's left side, around the bottom tip, up the
		    // right side, and ends at the top tip.
		    y[0] = (int) (bounds.y + arrowheadLength);
		    x[0] = (int) bounds.x;
		    y[1] = y[0];
		    x[1] = (int) (bounds.x + (bounds.width - thickness) / 2.0);
		    y[2] = (int) (bounds.y + bounds.height - arrowheadLength);
		    x[2] = x[1];
		    y[3] = y[2];
		    x[3] = x[0];
		    y[4] = (int) (bounds.y + bounds.height);
		    x[4] = (int) (bounds.x + bounds.width / 2.0);
		    y[5] = y[2];
		    x[5] = (int) (bounds.x + bounds.width);
		    y[6] = y[2];
		    x[6] = (int) ((double) x[1] + thickness);
		    y[7] = y[0];
		    x[7] = x[6];
		    y[8] = y[0];
		    x[8] = x[5];
		    y[9] = (int) (bounds.y);
		    x[9] = x[4];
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
			// Text sits in the middle third of the height, inset 2 above and below and a quarter
			// of the height in from each end. Height 60 gives y + 22, height 16, and a width of
			// the bounds width minus 30.
			double arrowGap = bounds.getHeight() / 4.0;
			double thickness = bounds.getHeight() / 3.0;

			x = bounds.x + arrowGap;
			width = bounds.width - 2 * arrowGap;
			y = bounds.y + thickness + 2.0;
			height = thickness - 4.0;
		}
		else {
			double arrowGap = bounds.getWidth() / 4.0;
			double thickness = bounds.getWidth() / 3.0;

			x = bounds.x + thickness + 2.0;
			width = thickness - 4.0;
			y = bounds.y + arrowGap;
			height = bounds.height - 2 * arrowGap;
		}

		return new SubxRectangle(x, y, width, height);
	}

	@Override
	protected Percentage getDefaultArrowLength() {return new Percentage(0.5);}
}
