/*
 * Draws a regular polygon whose side count comes from configuration, or in MutablePolygon from a
 * property stored on the shape. refreshShape places the vertices on a circle sized to the shorter
 * side of the bounds, stretches it to fill the longer side, and caches the result in polygon. The
 * outline, text area and handles each rebuild it before reading it, so they follow the current
 * bounds and side count.
 */
package com.dornelix.canvas.core.internal.shape;

import com.dornelix.canvas.core.api.IHandle;
import com.dornelix.canvas.core.iapi.AbstractShapeType;
import com.dornelix.canvas.core.iapi.BoundedResizeHandle;
import com.dornelix.canvas.core.iapi.shape.XPolygon;
import com.dornelix.general.core.api.IConfigurable;
import com.dornelix.general.core.api.geom.ISubxShape;
import com.dornelix.general.core.api.geom.SubxDimension;
import com.dornelix.general.core.api.geom.SubxRectangle;
import com.dornelix.general.core.api.geom.SubxShape;
import com.dornelix.general.core.api.property.XAnonymousProperty;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.util.ObjectUtilities;

import java.awt.Polygon;
import java.util.List;
import java.util.Map;

public class PolygonShape extends AbstractShapeType implements IConfigurable, XPolygon
{
	protected int sides;
	
	public void configure(Map<String, Object> map)
	{
		// 10 is passed to getIntegerValue as the fallback side count, and without a "name" entry
		// the label is formatted with the side count.
		sides = ObjectUtilities.getIntegerValue(map.get("sides"), 10);  //$NON-NLS-1$
		name = (String)map.get("name");  //$NON-NLS-1$
		if (name == null)
		{
			name = Printf.format(Messages.getString("RegularPolygonShape_Label"), new Object[]{sides});  //$NON-NLS-1$
		}
	}

	public SubxDimension getDefaultSize()
	{
		return new SubxDimension(100, 100);
	}

	private String name;
	
	public String getName()
	{
		return name;
	}

	private Polygon polygon;
	
	private void refreshShape()
	{
		// Calls getSides rather than reading the field, so MutablePolygon's stored side count
		// takes effect.
		int sides = getSides();
		
		SubxRectangle bounds = shape.getObjectBounds();

		double baseSize = Math.min(bounds.width, bounds.height);
		
		double x0 = bounds.x + bounds.width / 2.0;
		double y0 = bounds.y + bounds.height / 2.0;
		
		double fx = 1.0;
		double fy = 1.0;
		
		// Stretch factor for the longer axis. For 200x100 bounds the radius is 50 and fx is 2, so
		// the points span 200 wide and 100 high.
		double f = bounds.width / bounds.height;
		if (f > 1.0)
		{
			fx = f;
		}
		else if (f < 1.0)
		{
			fy = 1.0 / f;
		}
		
		double angleDelta = Math.PI / sides * 2;
		//odd-sided polygons start with a vertex at the top
		double angle = 0.0;
		// Angles advance clockwise on screen because y grows downward, so -π/2 puts the first
		// vertex at the top. Even counts start at the right, so four sides give a diamond.
		if (sides % 2 != 0)
		{
			angle = -Math.PI / 2;
		}
		
		int[] xPts = new int[sides];
		int[] yPts = new int[sides];
		
		for (int ct = 0; ct < sides; ++ct)
		{
			final double radius = baseSize / 2.0;
			
			xPts[ct] = (int)(x0 + Math.round(fx * Math.cos(angle) * radius)); 
			yPts[ct] = (int)(y0 + Math.round(fy * Math.sin(angle) * radius)); 
			angle += angleDelta;
		}
		
		polygon = new Polygon(xPts, yPts, sides);
	}
	
	@Override
	public ISubxShape getObjectOutline()
	{
		refreshShape();
		return SubxShape.convert(polygon);
	}

	@Override
	public SubxRectangle getTextBounds()
	{
		refreshShape();
		
		SubxRectangle rect = SubxRectangle.convert(polygon.getBounds2D());
		double delta = 4.0;
		// Shrinks by 4 per side only when the polygon is wider than 4.
		if (delta < rect.width)
		{
			rect.grow(-delta, -delta);
		}
		
		return rect;
	}

	/**
	 * The polygon's box can be smaller than the object bounds. A pentagon's lowest vertices sit
	 * about 0.81 of the radius below the centre, short of the bottom edge.
	 */
	@Override
	public List<IHandle> getHandles()
	{
		//handles are placed on the bounds of the polygon outline
		return BoundedResizeHandle.createDefaultHandles(shape, getObjectOutline().getBounds2D());
	}

	@Override
	public boolean isAspectRatioConstrained()
	{
		return false;
	}

	public int getSides()
	{
		return sides;
	}

	public static class MutablePolygon extends PolygonShape
	{
		@Override
		public String getName()
		{
			return Messages.getString("PolygonShape_Name");
		}

		private static final XAnonymousProperty<Integer> sSidesProperty = XAnonymousProperty.cFactory.getAnalog(cSidesProperty);
		
		@Override
		public int getSides()
		{
			if (shape != null && shape.get(sSidesProperty) != null)
			{
				return shape.get(sSidesProperty);
			}
			else
			{
				return sides;
			}
		}

		public boolean canSetSides()
		{
			return canSetProperties();
		}
		
		public void setSides(int sides)
		{
			// Counts outside 3 to 360, or a shape that refuses property changes, leave the side
			// count unchanged.
			if (canSetSides() && sides > 2 && sides <= 360)
			{
				shape.set(sSidesProperty, sides);
			}
		}
	}
}
