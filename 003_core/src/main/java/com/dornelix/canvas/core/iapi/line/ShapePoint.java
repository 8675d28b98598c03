/*
 * Line point attached to a shape. Its anchor point and outline come from the shape's
 * ILinePointDelegate when one is present. Otherwise the shape's own outline is used, with the
 * centre of that outline as the anchor. The no-argument constructor leaves the attached object
 * null.
 */
package com.dornelix.canvas.core.iapi.line;

import com.dornelix.canvas.core.api.XShape;
import com.dornelix.canvas.core.iapi.AbstractCanvasObjectLinePoint;
import com.dornelix.canvas.core.internal.Shape;
import com.dornelix.general.core.api.geom.SubxPoint;

/**
 * ShapePoint is a type of line point that attaches to a Shape object.
 */
public class ShapePoint
	extends AbstractCanvasObjectLinePoint
{
	public ShapePoint()
	{
		this(null);
	}

	public ShapePoint(XShape shape)
	{
		super(shape);
	}

	public SubxPoint getObjectAnchorPoint()
	{
		if (object.getInterface(ILinePointDelegate.class) != null) {
			return object.getInterface(ILinePointDelegate.class).getObjectAnchorPoint();
		}
		else {
			// Without a delegate, the attached object must be a Shape, or this cast throws.
			return ((Shape) object).getObjectOutline().getCenter();
		}
	}

	protected java.awt.Shape getObjectOutline()
	{

		if (object.getInterface(ILinePointDelegate.class) != null) {
			return object.getInterface(ILinePointDelegate.class).getLinePointObjectOutline();
		}
		else {
			return ((Shape) object).getObjectOutline();
		}
	}

}
