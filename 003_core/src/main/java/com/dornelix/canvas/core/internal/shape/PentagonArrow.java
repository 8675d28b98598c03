/*
 * Builds the outline and text area of an arrow shaped as a pentagon, a rectangular body with one
 * end cut to a point facing the shape's direction. How far the point reaches into the body is the
 * arrow length, a fraction of the width or height kept as a property on the underlying shape.
 * getObjectOutline and getTextBounds both derive the same indent from getArrowLength, so the text
 * area tracks the pointed end.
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

public class PentagonArrow extends AbstractDirectionalShape implements XHasArrowHead
{
	/**
	 * Fallback length while the shape has no stored value; this one instance is returned to every
	 * caller.
	 */
	private static Percentage sDefaultPercentage = new Percentage(0.25);
	
	@Override
	protected Direction getDefaultDirection()
	{
		return Direction.cRight;
	}

	public SubxDimension getDefaultSize()
	{
		return new SubxDimension(100, 60);
	}

	public String getName()
	{
		return Messages.getString("PentagonArrow_Label");  //$NON-NLS-1$
	}

	@Override
	public ISubxShape getObjectOutline()
	{
		SubxRectangle rect = shape.getObjectBounds();
		Direction direction = getDirection();
		Polygon p;
		
		int[] x = new int[5];
		int[] y = new int[5];
		
		// Left and right share one point list for a right-pointing arrow, and left is produced by
		// mirroring it. With the default 100x60 size and length 0.25 the indent is 25, giving
		// points (0,0), (75,0), (100,30), (75,60) and (0,60) relative to the bounds.
		if (direction == Direction.cLeft || direction == Direction.cRight)
		{
			// Math.min caps the indent at the full width, so a length above 1 collapses the body
			// into a triangle instead of crossing the left edge.
			double indent = Math.min(rect.width * getArrowLength().doubleValue(), rect.width);
			x[0] = rect.intX();
			y[0] = rect.intY();
			x[1] = (int)(rect.x + rect.width - indent);
			y[1] = rect.intY();
			x[2] = (int)(rect.x + rect.width);
			y[2] = (int)(rect.y + rect.height / 2.0);
			x[3] = (int)(rect.x + rect.width - indent);
			y[3] = (int)(rect.y + rect.height);
			x[4] = rect.intX();
			y[4] = (int)(rect.y + rect.height);
			if (direction == Direction.cLeft)
			{
				ShapeUtil.invert(x, y, rect.getBounds(), false);
			}
			
			p = new Polygon(x, y, 5);
		}
		else
		{
			// Every direction other than left or right takes this branch, which points down; only
			// cUp is then mirrored vertically about the centre.
			double indent = Math.min(rect.height * getArrowLength().doubleValue(), rect.height);
			x[0] = rect.intX();
			y[0] = rect.intY();
			x[1] = (int)(rect.x + rect.width);
			y[1] = rect.intY();
			x[2] = (int)(rect.x + rect.width);
			y[2] = (int)(rect.y + rect.height - indent);
			x[3] = (int)(rect.x + rect.width / 2.0);
			y[3] = (int)(rect.y + rect.height);
			x[4] = rect.intX();
			y[4] = (int)(rect.y + rect.height - indent);
			if (direction == Direction.cUp)
			{
				ShapeUtil.invert(x, y, rect.getBounds(), true);
			}
			
			p = new Polygon(x, y, 5);
		}
		
		return SubxShape.convert(p);
	}

	@Override
	public SubxRectangle getTextBounds()
	{
		SubxRectangle rect = shape.getObjectBounds();
		Direction direction = getDirection();

		if (direction == Direction.cLeft || direction == Direction.cRight)
		{
			// The body is trimmed by the indent on both sides so the text stays centred, plus 2
			// units top and bottom. At 100x60 and length 0.25 this gives a 50x56 area starting 25
			// in and 2 down.
			double indent = Math.min(rect.width * getArrowLength().doubleValue(), rect.width);
			rect.x = rect.x + indent;
			rect.y = rect.y + 2;
			rect.width = rect.width - 2 * indent;
			rect.height = rect.height - 4;
		}
		else
		{
			double indent = Math.min(rect.height * getArrowLength().doubleValue(), rect.height);
			rect.y = rect.y + indent;
			rect.height = rect.height - 2 * indent;
			rect.x = rect.x + 2;
			rect.width = rect.width - 4;
		}
		
		return rect;
	}

	@Override
	public boolean isAspectRatioConstrained()
	{
		return false;
	}
	
	public boolean canSetArrowLength()
	{
		return canSetProperties();
	}
	
	private static final XAnonymousProperty<Percentage> sArrowLengthProperty = XAnonymousProperty.cFactory.getAnalog(cArrowLengthProperty);
	
	public Percentage getArrowLength()
	{
		if (shape != null && shape.get(sArrowLengthProperty) != null)
		{
			return shape.get(sArrowLengthProperty);
		}
		else
		{
			return sDefaultPercentage;
		}
	}

	public void setArrowLength(Percentage length)
	{
		if (canSetArrowLength())
		{
			// Negative lengths are dropped silently, and there is no upper bound here.
			if (length.doubleValue() < 0)
			{
				return;
			}
			
			shape.set(sArrowLengthProperty, length);
		}
	}
}
