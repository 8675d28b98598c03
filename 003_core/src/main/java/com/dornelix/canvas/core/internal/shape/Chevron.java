/*
 * Builds a six-point chevron polygon that points along the direction supplied by the directional
 * base class. The notch depth comes from the arrow-length ratio stored on the host shape.
 * Horizontal chevrons are laid out pointing right and vertical ones pointing down; the other
 * orientation in each pair is made by passing the points to ShapeUtil.invert. getTextBounds uses
 * the same depth so text sits between notch and tip.
 */
package com.dornelix.canvas.core.internal.shape;

import com.dornelix.canvas.core.iapi.shape.XHasArrowHead;
import com.dornelix.general.core.api.Direction;
import com.dornelix.general.core.api.geom.ISubxShape;
import com.dornelix.general.core.api.geom.SubxDimension;
import com.dornelix.general.core.api.geom.SubxRectangle;
import com.dornelix.general.core.api.geom.SubxShape;
import com.dornelix.general.core.api.property.XAnonymousProperty;
import com.dornelix.general.core.iapi.math.Percentage;

import java.awt.Polygon;

/**
 * Represents a standard Chevron shape which point towards a direction.
 */
public class Chevron extends AbstractDirectionalShape implements XHasArrowHead {

	@Override
	public SubxDimension getDefaultSize() {
		return new SubxDimension(100, 60);
	}

	public String getName() {
		return Messages.getString("Chevron_Label"); //$NON-NLS-1$
	}

	@Override
	public ISubxShape getObjectOutline() {
		SubxRectangle rect = shape.getObjectBounds();
		Direction direction = getDirection();
		int[] xPoints = new int[6];
		int[] yPoints = new int[6];
		Polygon p;
		if (direction == Direction.cLeft || direction == Direction.cRight) {
			double depth = getArrowLength().doubleValue();
			// The ratio scales the width and is capped at the full width: width 100 with 0.25
			// gives 25, and a ratio of 2 gives 100. For a 100 by 60 box at the origin pointing
			// right, the vertices are (0,0), (75,0), (100,30), (75,60), (0,60) and (25,30), with
			// the int casts truncating fractions.
			depth = Math.min(rect.width * depth, rect.width);
			xPoints[0] = rect.intX();
			yPoints[0] = rect.intY();
			xPoints[1] = (int) (rect.x + rect.width - depth);
			yPoints[1] = rect.intY();
			xPoints[2] = (int) (rect.x + rect.width);
			yPoints[2] = (int) (rect.y + rect.height / 2);
			xPoints[3] = (int) (rect.x + rect.width - depth);
			yPoints[3] = (int) (rect.y + rect.height);
			xPoints[4] = rect.intX();
			yPoints[4] = (int) (rect.y + rect.height);
			xPoints[5] = (int) (rect.x + depth);
			yPoints[5] = (int) (rect.y + rect.height / 2);
			if (direction == Direction.cLeft)
				ShapeUtil.invert(xPoints, yPoints, rect.getBounds(), false);
			p = new Polygon(xPoints, yPoints, 6);
		} else {
			// Every direction other than cLeft and cRight takes this branch. Before inversion the
			// notch is at the top centre and the tip at the bottom centre, with depth capped at
			// the full height.
			double depth = getArrowLength().doubleValue();
			depth = Math.min(rect.height * depth, rect.height);
			xPoints[0] = rect.intX();
			yPoints[0] = rect.intY();
			xPoints[1] = (int) (rect.x + rect.width / 2);
			yPoints[1] = (int) (rect.y + depth);
			xPoints[2] = (int) (rect.x + rect.width);
			yPoints[2] = rect.intY();
			xPoints[3] = (int) (rect.x + rect.width);
			yPoints[3] = (int) (rect.y + rect.height - depth);
			xPoints[4] = (int) (rect.x + rect.width / 2);
			yPoints[4] = (int) (rect.y + rect.height);
			xPoints[5] = rect.intX();
			yPoints[5] = (int) (rect.y + rect.height - depth);
			if (direction == Direction.cUp)
				ShapeUtil.invert(xPoints, yPoints, rect.getBounds(), true);
			p = new Polygon(xPoints, yPoints, 6);
		}
		return SubxShape.convert(p);
	}

	@Override
	public SubxRectangle getTextBounds() {
		SubxRectangle box = shape.getObjectBounds();
		Direction dir = getDirection();
		if (dir == Direction.cLeft || dir == Direction.cRight) {
			double depth = getArrowLength().doubleValue();
			depth = Math.min(box.width * depth, box.width);
			// Text is shortened by the depth at both ends along the pointing axis and inset 2
			// units across it. A 100 by 60 box with depth 25 yields x+25, width 50, y+2 and height
			// 56.
			box.x += depth;
			box.y += 2;
			box.width -= 2 * depth;
			box.height -= 4;
		} else {
			double depth = getArrowLength().doubleValue();
			depth = Math.min(box.height * depth, box.height);
			box.y += depth;
			box.height -= 2 * depth;
			box.x += 2;
			box.width -= 4;
		}
		return box;
	}

	@Override
	public boolean isAspectRatioConstrained() {
		return false;
	}

	@Override
	protected Direction getDefaultDirection() {
		return Direction.cRight;
	}

	/**
	 * Default ratio used when there is no host shape or it stores no arrow length.
	 */
	private static Percentage sDefaultPercentage = new Percentage(0.25);

	private static final XAnonymousProperty<Percentage> sArrowLengthProperty = XAnonymousProperty.cFactory.getAnalog(XHasArrowHead.cArrowLengthProperty);

	@Override
	public boolean canSetArrowLength() {
		return canSetProperties();
	}

	@Override
	public Percentage getArrowLength() {
		if (shape != null && shape.get(sArrowLengthProperty) != null)
			return shape.get(sArrowLengthProperty);
		return sDefaultPercentage;
	}

	@Override
	public void setArrowLength(Percentage newValue) {
		// Only a lower bound is checked. Ratios above 1 are accepted and later capped to the full
		// width or height when the geometry is built.
		if (canSetArrowLength() && newValue.doubleValue() >= 0.0)
			shape.set(sArrowLengthProperty, newValue);
	}

}
