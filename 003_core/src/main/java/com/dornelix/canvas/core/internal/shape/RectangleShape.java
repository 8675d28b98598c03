/*
 * Plain rectangle filling its object bounds, 100x60 by default and freely resizable.
 */
package com.dornelix.canvas.core.internal.shape;

import com.dornelix.canvas.core.iapi.AbstractShapeType;
import com.dornelix.general.core.api.geom.ISubxShape;
import com.dornelix.general.core.api.geom.SubxDimension;
import com.dornelix.general.core.api.geom.SubxRectangle;
import com.dornelix.general.core.api.geom.SubxRectangularShape;

public class RectangleShape extends AbstractShapeType
{
	public String getName()
	{
		return Messages.getString("RectangularShape_Name");  //$NON-NLS-1$
	}

	@Override
	public ISubxShape getObjectOutline()
	{
		return new SubxRectangularShape(shape.getObjectBounds(), null);
	}

	@Override
	public SubxDimension getDefaultSize()
	{
		return new SubxDimension(100, 60);
	}

	@Override
	public boolean isAspectRatioConstrained()
	{
		return false;
	}

	@Override
	public SubxRectangle getTextBounds()
	{
		// Text is inset by 4 on every side, so 100x60 bounds leave a 92x52 area.
		SubxRectangle bounds = shape.getObjectBounds();
		bounds.x += 4;
		bounds.y += 4;
		bounds.width -= 8;
		bounds.height -= 8;
		return bounds;
	}
}
