/*
 * Bracket whose anchor point for attached lines sits at the middle of the left edge, or of the
 * right edge when the direction is cRight.
 */
package com.dornelix.canvas.core.internal.shape;

import com.dornelix.canvas.core.iapi.line.ILinePointDelegate;
import com.dornelix.general.core.api.Direction;
import com.dornelix.general.core.api.geom.ISubxShape;
import com.dornelix.general.core.api.geom.SubxPoint;
import com.dornelix.general.core.api.geom.SubxRectangle;
import com.dornelix.general.core.iapi.geom.GeometryUtilities;

public class SingleBracket extends Bracket implements ILinePointDelegate
{
	/**
	 * Lines see the bracket as a single point at the anchor.
	 */
	public ISubxShape getLinePointObjectOutline()
	{
		return GeometryUtilities.createPointShape(getObjectAnchorPoint());
	}

	public SubxPoint getObjectAnchorPoint()
	{
		SubxRectangle bounds = shape.getObjectBounds();
		
		// For bounds (10,20,30,40) the anchor is (10,40), or (40,40) when facing right.
		double x = bounds.x;
		if (direction == Direction.cRight)
		{
			x += bounds.width;
		}
		
		return new SubxPoint(x, bounds.y + bounds.height / 2);
	}

	public boolean hasValidLocation()
	{
		return true;
	}
	
	public SingleBracket clone()
	{
		return (SingleBracket)super.clone();
	}
}
