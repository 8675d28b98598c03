/*
 * Draws a bracket as an open stroke along one side of the object bounds, in square, angled or
 * rounded style, facing left or right. configure picks the side from the "left-side" entry. Style
 * and curvature are stored as properties on the host shape and fall back to defaults when unset.
 * getShape builds one path for both uses: closed for getObjectOutline, and left open for paint so
 * only the bracket strokes are drawn.
 */
package com.dornelix.canvas.core.internal.shape;

import com.dornelix.canvas.core.api.XShape;
import com.dornelix.canvas.core.iapi.AbstractShapeType;
import com.dornelix.canvas.core.iapi.shape.XBracket;
import com.dornelix.general.core.api.Direction;
import com.dornelix.general.core.api.IConfigurable;
import com.dornelix.general.core.api.geom.ISubxShape;
import com.dornelix.general.core.api.geom.SubxDimension;
import com.dornelix.general.core.api.geom.SubxRectangle;
import com.dornelix.general.core.api.geom.SubxShape;
import com.dornelix.general.core.api.property.XAnonymousProperty;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.math.Percentage;
import com.dornelix.general.core.iapi.util.ObjectUtilities;

import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.util.Map;

/**
 * Presents a standard Bracket in left or right orientation.
 */
public class Bracket extends AbstractShapeType implements IConfigurable,
		XBracket {

	@Override
	public void configure(Map<String, Object> config) {
		// false is passed as the default, so unless the entry says otherwise configure switches
		// the bracket to cRight, even though the field starts as cLeft.
		boolean left = ObjectUtilities.getBooleanValue(config.get("left-side"),
				false);
		if (left) {
			direction = Direction.cLeft;
		} else {
			direction = Direction.cRight;
		}
	}

	@Override
	public void initShape(XShape shape) {
		super.initShape(shape);
		// Done after super.initShape so this null replaces any background the base setup applied;
		// a bracket is drawn as a stroke only.
		shape.setBackgroundColor(null);
	}

	@Override
	public SubxDimension getDefaultSize() {
		return new SubxDimension(20, 100);
	}

	protected Direction direction = Direction.cLeft;

	@Override
	public String getName() {
		// The label is formatted with the current direction, so the name differs between left and
		// right brackets.
		return Printf.format(Messages.getString("Bracket_Label"), direction); //$NON-NLS-1$
	}
	
	@Override
	public ISubxShape getObjectOutline() {
		return getShape(true);
	}

	/**
	 * Only the cLeft and cRight branches add segments. When subtract is true the path is closed
	 * back to its start to give getObjectOutline a region, while paint passes false to keep the
	 * stroke open.
	 */
	protected ISubxShape getShape(boolean subtract) {
		SubxRectangle r = shape.getObjectBounds();
		GeneralPath path = new GeneralPath();
		switch (getStyle()) {
		case Square:
			if (direction == Direction.cLeft) {
				path.moveTo(r.x + r.width, r.y);
				path.lineTo(r.x, r.y);
				path.lineTo(r.x, r.y + r.height);
				path.lineTo(r.x + r.width, r.y + r.height);
			} else if (direction == Direction.cRight) {
				path.moveTo(r.x, r.y);
				path.lineTo(r.x + r.width, r.y);
				path.lineTo(r.x + r.width, r.y + r.height);
				path.lineTo(r.x, r.y + r.height);
			}
			break;
		case Angle:
			if (direction == Direction.cLeft) {
				path.moveTo(r.x + r.width, r.y);
				path.lineTo(r.x, r.y + r.height / 2);
				path.lineTo(r.x + r.width, r.y + r.height);
			} else if (direction == Direction.cRight) {
				path.moveTo(r.x, r.y);
				path.lineTo(r.x + r.width, r.y + r.height / 2);
				path.lineTo(r.x, r.y + r.height);
			}
			break;
		case Rounded:
			// The curve is the curvature fraction of half the height. Height 100 with the default
			// 0.25 gives 12.5, so each corner arc spans 12.5 units vertically, with its control
			// point at the bracket's outer corner.
			double curve = r.height * getCurvature().doubleValue() / 2;
			if (direction == Direction.cLeft) {
				path.moveTo(r.x + r.width, r.y);
				path.quadTo(r.x, r.y, r.x, r.y + curve);
				path.lineTo(r.x, r.y + r.height - curve);
				path.quadTo(r.x, r.y + r.height, r.x + r.width, r.y + r.height);
			} else if (direction == Direction.cRight) {
				path.moveTo(r.x, r.y);
				path.quadTo(r.x + r.width, r.y, r.x + r.width, r.y + curve);
				path.lineTo(r.x + r.width, r.y + r.height - curve);
				path.quadTo(r.x + r.width, r.y + r.height, r.x, r.y + r.height);
			}
			break;
		default:
			// Reached for any style value not handled by the cases above.
			throw new RuntimeException("Undefined Bracket Style"); //$NON-NLS-1$
		}
		if (subtract) path.closePath();
		return SubxShape.convert(path);
	}

	@Override
	public void paint(Graphics2D g) {
		setup(g);
		g.draw(getShape(false));
	}

	@Override
	public SubxRectangle getTextBounds() {
		// An empty rectangle at the origin gives brackets no text area.
		return new SubxRectangle(0, 0, 0, 0);
	}

	@Override
	public boolean isAspectRatioConstrained() {
		return false;
	}

	private static final XAnonymousProperty<BracketStyle> sStyleProperty = XAnonymousProperty.cFactory
	.getAnalog(XBracket.cStyleProperty);
	private static final XAnonymousProperty<Percentage> sCurveProperty = XAnonymousProperty.cFactory
	.getAnalog(XBracket.cCurvatureProperty);
	/**
	 * These defaults apply whenever there is no host shape or the host shape has no stored value.
	 */
	private static final Percentage sDefaultCurveRatio = new Percentage(0.25);

	private static final BracketStyle sDefaultStyle = BracketStyle.Square;

	@Override
	public boolean canSetCurvature() {
		// Curvature only affects the Rounded path, so it can be set only in that style. Set the
		// style to Rounded before the curvature, or setCurvature ignores the value.
		if (canSetProperties() && getStyle() == BracketStyle.Rounded)
			return true;
		return false;
	}

	@Override
	public boolean canSetStyle() {
		return canSetProperties();
	}

	@Override
	public Percentage getCurvature() {
		if (shape != null && shape.get(sCurveProperty) != null)
			return shape.get(sCurveProperty);
		return sDefaultCurveRatio;
	}

	@Override
	public BracketStyle getStyle() {
		if (shape != null && shape.get(sStyleProperty) != null)
			return shape.get(sStyleProperty);
		return sDefaultStyle;
	}

	@Override
	public void setCurvature(Percentage newCurve) {
		// Null, values outside 0 to 1, and calls made while curvature cannot be set are dropped
		// without any error.
		if (newCurve != null && canSetCurvature() && newCurve.doubleValue() >= 0.0 && newCurve.doubleValue() <= 1.0)
			shape.set(sCurveProperty, newCurve);
	}

	@Override
	public void setStyle(BracketStyle newStyle) {
		if (canSetStyle())
			shape.set(sStyleProperty, newStyle);
	}
}
