/*
 * Curly-brace shape type pointing left or right, chosen per instance by configure's left-side
 * flag. Its outline is four quadratic curves meeting at a tip whose height is a percentage
 * property, default 0.5, stored only within 0.1 to 0.9. The same tip is the anchor where lines
 * attach. Text sits in a box beside the brace whose width is a second property, default 70.
 * getHandles adds a drag bar that moves the tip and a handle that resizes the text box, both
 * writing through the same setters.
 */
package com.dornelix.canvas.core.internal.shape;

import com.dornelix.canvas.core.api.IHandle;
import com.dornelix.canvas.core.api.XShape;
import com.dornelix.canvas.core.api.snaps.XAlignmentMarker;
import com.dornelix.canvas.core.iapi.AbstractControlHandle;
import com.dornelix.canvas.core.iapi.AbstractShapeType;
import com.dornelix.canvas.core.iapi.DragBarControlHandle;
import com.dornelix.canvas.core.iapi.line.ILinePointDelegate;
import com.dornelix.canvas.core.iapi.shape.XBrace;
import com.dornelix.canvas.core.internal.Shape;
import com.dornelix.general.core.api.Direction;
import com.dornelix.general.core.api.IConfigurable;
import com.dornelix.general.core.api.geom.ISubxShape;
import com.dornelix.general.core.api.geom.SubxDimension;
import com.dornelix.general.core.api.geom.SubxPoint;
import com.dornelix.general.core.api.geom.SubxRectangle;
import com.dornelix.general.core.api.geom.SubxShape;
import com.dornelix.general.core.api.property.XAnonymousProperty;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.geom.GeometryUtilities;
import com.dornelix.general.core.iapi.math.Percentage;
import com.dornelix.general.core.iapi.util.ObjectUtilities;

import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.util.List;
import java.util.Map;

public class Brace extends AbstractShapeType implements XBrace, IConfigurable, ILinePointDelegate {

	private Direction direction = Direction.cLeft;

	public void configure(Map<String, Object> map) {
		// When the flag resolves to false the direction becomes cRight, so the cLeft initial value
		// lasts only until configure runs.
		boolean left = ObjectUtilities.getBooleanValue(map.get("left-side"), false);
		if (left) {
			direction = Direction.cLeft;
		}
		else {
			direction = Direction.cRight;
		}
	}



	/**
	 * {@inheritDoc}
	 */
	@Override
	public void initShape(XShape shape) {
		super.initShape(shape);
		// Clears the background colour once base initialization has run; paint strokes only the
		// open curve.
		shape.setBackgroundColor(null);
	}



	public SubxDimension getDefaultSize() {
		return new SubxDimension(20, 100);
	}



	@Override
	public String getName() {
		return Printf.format(Messages.getString("Brace_Label"), direction);
	}



	public ISubxShape getObjectOutline() {
		return getShape(true);
	}



	/**
	 * Center is the tip's offset from the top. With bounds (0, 0, 20, 100) facing left and centre
	 * 0.5, the path runs from (20, 0) through (10, 25) to the tip (0, 50), then through (10, 75)
	 * to (20, 100). Every curve uses a control point on the midline.
	 */
	protected ISubxShape getShape(boolean close) {
		SubxRectangle bounds = shape.getObjectBounds();
		GeneralPath path = new GeneralPath();
		double width = bounds.width;
		double height = bounds.height;
		double x = bounds.x;
		double y = bounds.y;
		double midLine = x + (width / 2);
		double center = getVerticalCenter().doubleValue() * height;
		// Only cLeft and cRight add segments; any other direction leaves the path empty.
		if (direction == Direction.cLeft) {
			path.moveTo(x + width, y);
			path.quadTo(midLine, y, midLine, y + (center / 2));
			path.quadTo(midLine, y + center, x, y + center);
			path.quadTo(midLine, y + center, midLine, y + center + ((height - center) / 2));
			path.quadTo(midLine, y + height, x + width, y + height);
		}
		else if (direction == Direction.cRight) {
			path.moveTo(x, y);
			path.quadTo(midLine, y, midLine, y + (center / 2));
			path.quadTo(midLine, y + center, x + width, y + center);
			path.quadTo(midLine, y + center, midLine, y + center + ((height - center) / 2));
			path.quadTo(midLine, y + height, x, y + height);
		}
		// The closed form gives getObjectOutline an enclosed area; paint uses the open form so no
		// closing edge is stroked.
		if (close) {
			path.closePath();
		}
		return SubxShape.convert(path);
	}

	/**
	 * Keeps the tip between 10% and 90% of the height; the handle offset is zero, so it adds or
	 * subtracts nothing.
	 */
	static final double	cBoundingPercentage	= 0.1;
	static final double	cHandleOffset		= 0;



	@Override
	public List<IHandle> getHandles() {
		List<IHandle> list = super.getHandles();
		SubxRectangle textBounds = getTextBounds();
		SubxRectangle objectBounds = shape.getObjectBounds();

		final SubxPoint textResizePoint = new SubxPoint();
		final SubxPoint pointerMovePoint = new SubxPoint();
		// Places the text-resize handle on the text box edge farthest from the brace: its left
		// edge for cLeft, its right edge for cRight, and the midpoint of the top or bottom for cUp
		// and cDown.
		switch (direction) {
		case cUp:
			textResizePoint.x = textBounds.x + (textBounds.width / 2);
			textResizePoint.y = textBounds.y;
			pointerMovePoint.x = objectBounds.x + (getVerticalCenter().doubleValue() * objectBounds.width)
				+ cHandleOffset;
			pointerMovePoint.y = objectBounds.y;
			break;
		case cDown:
			textResizePoint.x = textBounds.x + (textBounds.width / 2);
			textResizePoint.y = textBounds.y + textBounds.height;
			pointerMovePoint.x = objectBounds.x + (getVerticalCenter().doubleValue() * objectBounds.width)
				+ cHandleOffset;
			pointerMovePoint.y = objectBounds.y + (objectBounds.height);
			break;
		case cLeft:
			textResizePoint.x = textBounds.x;
			textResizePoint.y = textBounds.y + (textBounds.height / 2);
			pointerMovePoint.x = objectBounds.x;
			pointerMovePoint.y = objectBounds.y + (getVerticalCenter().doubleValue() * objectBounds.height)
				+ cHandleOffset;
			break;
		case cRight:
			textResizePoint.x = textBounds.x + textBounds.width;
			textResizePoint.y = textBounds.y + (textBounds.height / 2);
			pointerMovePoint.x = objectBounds.x + (objectBounds.width);
			pointerMovePoint.y = objectBounds.y + (getVerticalCenter().doubleValue() * objectBounds.height)
				+ cHandleOffset;
			break;
		}
		DragBarControlHandle.Orientation orientation;
		orientation = DragBarControlHandle.Orientation.VERTICAL;

		int leadingOverhang = 0;
		int trailingOverhang = 0;

		// The 20-unit overhang goes on the trailing side for cLeft and on the leading side for
		// cRight; other directions keep both at zero.
		switch (direction) {
		case cLeft:
			trailingOverhang = 20;
			break;
		case cRight:
			leadingOverhang = 20;
			break;
		}
		list.add(new DragBarControlHandle(shape, orientation, leadingOverhang, trailingOverhang,
			getVerticalCenter().doubleValue()) {
			@Override
			public IDrag drag() {
				return new IHandle.DragAdapter() {
					@Override
					public void canvasDrag(SubxPoint toPoint, boolean constrainAspect,
						java.util.List<XAlignmentMarker> alignments) {
						// Maps the canvas point into object coordinates in place before measuring.
						SubxPoint pt = SubxPoint.convert(toPoint);
						owner.getFromCanvasTransform().transform(pt, pt);
						switch (direction) {
						case cLeft:
						case cRight:
							// objectBounds is the rectangle captured when the handles were built.
							// For example, y 0, height 100 and a drag to y 30 give 0.3.
							setValue(((pt.y - cHandleOffset) - objectBounds.y) / objectBounds.height);
							break;
						default:
							setValue(((pt.x - cHandleOffset) - objectBounds.x) / objectBounds.width);
							break;
						}
						// Clamped to 0.1 through 0.9 first, because setVerticalCenter drops
						// out-of-range values instead of limiting them; a drag to y 5 thus gives
						// 0.1.
						Percentage p = new Percentage(Math.max(cBoundingPercentage, Math.min(1.0 - cBoundingPercentage,
							getValue())));
						setVerticalCenter(p);
					}
				};
			}
		});
		list.add(new AbstractControlHandle(shape, textResizePoint, true) {
			{
				// Width and handle point are both fixed at creation, so each drag event computes
				// the width from that starting state rather than accumulating changes.
				originalTextWidth = getTextWidth();
			}

			int	originalTextWidth;

			public IDrag drag() {
				return new DragAdapter() {
					public void canvasDrag(SubxPoint toPoint, boolean constrainAspect,
						java.util.List<XAlignmentMarker> alignments) {
						SubxPoint pt = SubxPoint.convert(toPoint);
						owner.getFromCanvasTransform().transform(pt, pt);
						int delta;
						// Delta grows as the handle moves away from the brace, and default shares
						// the cDown case. For cLeft with bounds x 0 and width 70 the handle sits
						// at x -71, so a drag to -91 gives delta 20 and width 90.
						switch (direction) {
						case cUp:
							delta = (int) Math.round(textResizePoint.y - pt.y);
							break;
						default:
						case cDown:
							delta = (int) Math.round(pt.y - textResizePoint.y);
							break;
						case cLeft:
							delta = (int) Math.round(textResizePoint.x - pt.x);
							break;
						case cRight:
							delta = (int) Math.round(pt.x - textResizePoint.x);
							break;
						}
						int textWidth = originalTextWidth + delta;
						// The result is kept between 2 and 300.
						if (textWidth < 2) {
							textWidth = 2;
						}
						else if (textWidth > 300) {
							textWidth = 300;
						}
						Brace.this.setTextWidth(textWidth);
					}
				};
			};



			@Override
			public boolean isShowHandle() {
				return ((shape.getText() != null) && !shape.getText().trim().isEmpty());
			}
		});

		return list;
	}



	public void paint(Graphics2D graphics) {
		setup(graphics);
		graphics.draw(getShape(false));
	}



	/**
	 * For cRight with bounds (0, 0, 20, 100), width 70 and centre 0.3, the box starts at x 21, is
	 * 70 wide and shifts up by 20. This keeps its full height centred on the tip at y 30.
	 */
	public SubxRectangle getTextBounds() {
		SubxRectangle bounds = shape.getObjectBounds();
		switch (direction) {
		case cUp:
			bounds.y = bounds.y - bounds.height - 1;
			bounds.height = getTextWidth();
			bounds.x += (getVerticalCenter().doubleValue() - 0.5) * bounds.width;
			break;
		case cDown:
			bounds.y = bounds.y + bounds.height + 1;
			bounds.height = getTextWidth();
			bounds.x += (getVerticalCenter().doubleValue() - 0.5) * bounds.width;
			break;
		case cLeft:
			bounds.x = bounds.x - getTextWidth() - 1;
			bounds.width = getTextWidth();
			bounds.y += ((getVerticalCenter().doubleValue() - 0.5) * bounds.height);
			break;
		case cRight:
			bounds.x = bounds.x + bounds.width + 1;
			bounds.width = getTextWidth();
			bounds.y += ((getVerticalCenter().doubleValue() - 0.5) * bounds.height);
			break;
		}
		return bounds;
	}
	private static final XAnonymousProperty<Integer>	sTextWidthProperty	= XAnonymousProperty.cFactory
															.getAnalog(textWidth);



	public int getTextWidth() {
		if (shape != null && shape.get(sTextWidthProperty) != null) { return shape.get(sTextWidthProperty); }
		// Falls back to 70 when no width is stored.
		return 70;
	}



	public boolean canSetTextWidth() {
		return canSetProperties();
	}



	public void setTextWidth(int value) {
		// The write is bracketed by boundsWillChange and boundsDidChange on the concrete Shape,
		// since the text box depends on it. No range check happens here; the 2-to-300 limit exists
		// only in the drag handle.
		if (canSetTextWidth()) {
			((Shape) shape).boundsWillChange();
			shape.set(sTextWidthProperty, value);
			((Shape) shape).boundsDidChange();
		}
	}



	public boolean isAspectRatioConstrained() {
		return false;
	}

	private static final XAnonymousProperty<Percentage>	sVerticalCenterProperty	= XAnonymousProperty.cFactory
														.getAnalog(cVerticalCenterProperty);



	public boolean canSetVerticalCenter() {
		return canSetProperties();
	}



	public Percentage getVerticalCenter() {
		if (shape != null && shape.get(sVerticalCenterProperty) != null) { return shape
			.get(sVerticalCenterProperty); }
		return new Percentage(0.5);
	}



	public void setVerticalCenter(Percentage center) {
		if (center != null && canSetVerticalCenter()) {
			// Values outside 0.1 to 0.9 are ignored without error; the write is bracketed the same
			// way as in setTextWidth.
			if (center.doubleValue() >= cBoundingPercentage && center.doubleValue() <= (1.0 - cBoundingPercentage)) {
				((Shape) shape).boundsWillChange();
				shape.set(sVerticalCenterProperty, center);
				((Shape) shape).boundsDidChange();
			}
		}
	}



	public ISubxShape getLinePointObjectOutline() {
		// Line endpoints attach to a single point at the anchor rather than to the outline.
		return GeometryUtilities.createPointShape(getObjectAnchorPoint());
	}



	public SubxPoint getObjectAnchorPoint() {
		SubxRectangle bounds = shape.getObjectBounds();
		double x = bounds.x;
		// The anchor is the tip: the right edge for cRight and the left edge for every other
		// direction. Bounds (0, 0, 20, 100) at centre 0.5 facing right give (20, 50).
		if (direction == Direction.cRight) {
			x += bounds.width;
		}
		double center = bounds.y + (getVerticalCenter().doubleValue() * bounds.height);
		return new SubxPoint(x, center);
	}



	public boolean hasValidLocation() {
		return true;
	}



	@Override
	public Brace clone() {
		return (Brace) super.clone();
	}
}
