/*
 * Builds a parallelogram whose top edge is shifted right of the bottom edge by an amount derived
 * from the acute-angle property on the shape, with ShapeUtil.invert applied when isInverted is
 * set. The same polygon serves as the outline, while text is placed in the middle half of the
 * bounds.
 */
package com.dornelix.canvas.core.internal.shape;

import com.dornelix.canvas.core.iapi.AbstractShapeType;
import com.dornelix.canvas.core.iapi.shape.XParallelogram;
import com.dornelix.general.core.api.geom.Angle;
import com.dornelix.general.core.api.geom.ISubxShape;
import com.dornelix.general.core.api.geom.SubxDimension;
import com.dornelix.general.core.api.geom.SubxRectangle;
import com.dornelix.general.core.api.geom.SubxShape;
import com.dornelix.general.core.api.property.XAnonymousProperty;

import java.awt.Polygon;

public class Parallelogram
	extends AbstractShapeType
	implements XParallelogram {

	@Override
	public SubxDimension getDefaultSize() {
		return new SubxDimension(100.0, 60.0);
	}

	@Override
	public String getName() {return Messages.getString("Parallelogram_Label");}

  private Polygon refreshShape() {
		SubxRectangle bounds = shape.getObjectBounds();

		Angle angle = getAcuteAngle();
		double radians = angle.getRadians();

		// The horizontal offset is height times tan(angle). Height 60 at the default 30 degrees
		// gives about 34.6. The offset is capped at the width, so angles near 90 cannot push the
		// top edge past the bounds.
		double wo = bounds.height * Math.tan(radians);

		if (wo > bounds.width) {
			wo = bounds.width;
		}

		int[] x = new int[4], y = new int[4];

		// Corners in order: bottom-left, shifted top-left, top-right, and bottom-right pulled in
		// by the same offset.
		x[0] = (int)(bounds.x);
		y[0] = (int)(bounds.y + bounds.height);
		x[1] = (int)(bounds.x + wo);
		y[1] = (int)(bounds.y);
		x[2] = (int)(bounds.x + bounds.width);
		y[2] = (int)(bounds.y);
		x[3] = (int)(bounds.x + bounds.width - wo);
		y[3] = (int)(bounds.y + bounds.height);

		if(isInverted()) {
		  ShapeUtil.invert(x, y, bounds.getBounds(), true);
		}

		return new Polygon(x, y, 4);
	}

	@Override
	public ISubxShape getObjectOutline() {
		return SubxShape.convert(refreshShape());
	}

	  @Override
	public SubxRectangle getTextBounds() {

	    SubxRectangle bounds = shape.getObjectBounds();

	    // Text uses the middle half of the width with 2 trimmed from top and bottom. Width 100 at
	    // x 0 gives x 25 and width 50.
	    bounds.x += bounds.width / 4;
	    bounds.width /= 2;
	    bounds.y += 2;
	    bounds.height -= 4;

		return bounds;
	}

	@Override
    public boolean isAspectRatioConstrained() { return false; }

	  @Override
	  public boolean canSetInverted() { return canSetProperties(); }

	  @Override
	  public boolean isInverted() { return ShapeUtil.isInverted(shape); }

	  @Override
	  public void setInverted(boolean inverted) { ShapeUtil.setInverted(shape, inverted); }

	@Override
	public boolean canSetAcuteAngle() {
		return canSetProperties();
	}

	private static final XAnonymousProperty<Angle> sAcuteAngleProperty =
    	XAnonymousProperty.cFactory.getAnalog(Parallelogram.cAcuteAngleProperty);

	@Override
	public Angle getAcuteAngle() {
		if(shape == null || shape.get(sAcuteAngleProperty) == null) {
			// Without a shape or a stored value the angle defaults to 30 degrees.
			return Angle.createFromDegrees(30);
		} else {
			return shape.get(sAcuteAngleProperty);
		}
	}

	@Override
	public void setAcuteAngle(Angle angle) {
		// Angles of 0 or less or above 90, and calls made when properties cannot be set, are
		// ignored.
		if(canSetProperties() && angle.getDegrees() > 0 && angle.getDegrees() <= 90) {
			shape.set(sAcuteAngleProperty, angle);
		}
	}
}
