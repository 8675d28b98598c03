/*
 * Rectangle with rounded corners whose arc ratio is kept as a property on the underlying shape.
 * setShape writes the default ratio onto a shape that has none, and changes go through only while
 * the shape's canvas allows layout.
 */
package com.dornelix.canvas.core.internal.shape;

import com.dornelix.canvas.core.api.XShape;
import com.dornelix.canvas.core.iapi.AbstractShapeType;
import com.dornelix.canvas.core.iapi.XInternalCanvasObject;
import com.dornelix.canvas.core.iapi.shape.XHasRoundedCorners;
import com.dornelix.general.core.api.geom.ISubxShape;
import com.dornelix.general.core.api.geom.SubxDimension;
import com.dornelix.general.core.api.geom.SubxRectangle;
import com.dornelix.general.core.api.geom.SubxRoundedRectangularShape;

public class RoundedRectangle extends AbstractShapeType implements XHasRoundedCorners
{
	@Override
	public void setShape(XShape newShape)
	{
		super.setShape(newShape);
		
		// Seeding stores the default on the shape itself, so later reads find an explicit value.
		if (newShape != null && newShape.get(cornerArcRatio) == null)
		{
			newShape.set(cornerArcRatio, SubxRoundedRectangularShape.getDefaultArcRatio());
		}
	}

	@Override
	public SubxDimension getDefaultSize()
	{
		return new SubxDimension(100, 60);
	}

	public String getName()
	{
		return Messages.getString("RoundedRectangle_Name");  //$NON-NLS-1$
	}

	@Override
	public ISubxShape getObjectOutline()
	{
		return new SubxRoundedRectangularShape(shape.getObjectBounds(), null, getCornerArcRatio());
	}

	@Override
	public boolean isAspectRatioConstrained()
	{
		return false;
	}

	@Override
	public SubxRectangle getTextBounds()
	{
		// Same 4-unit inset on each side as the plain rectangle.
		SubxRectangle bounds = shape.getObjectBounds();
		bounds.x += 4;
		bounds.y += 4;
		bounds.width -= 8;
		bounds.height -= 8;
		return bounds;
	}

	public boolean canSetCornerArcRatio()
	{
		// Casts the shape to XInternalCanvasObject to reach its canvas, and returns false when no
		// shape is attached.
		if (shape != null && ((XInternalCanvasObject)shape).getCanvas().canLayout())
		{
			return true;
		}
		
		return false;
	}

	public double getCornerArcRatio()
	{
		// Returns 0.0 with no shape, and the library default when the property is unset.
		if (shape == null)
		{
			return 0.0;
		}
		
		Double property = shape.get(cornerArcRatio);
		if (property == null)
		{
			return SubxRoundedRectangularShape.getDefaultArcRatio();
		}
		
		return property;
	}

	public void setCornerArcRatio(double ratio)
	{
		if (canSetCornerArcRatio())
		{
			shape.set(cornerArcRatio, ratio);
		}
	}
}
