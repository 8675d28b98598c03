/*
 * Rectangle variant that keeps its aspect ratio fixed and starts as a 100x100 square.
 */
package com.dornelix.canvas.core.internal.shape;

import com.dornelix.general.core.api.geom.SubxDimension;

public class Square extends RectangleShape
{
	@Override
	public SubxDimension getDefaultSize()
	{
		return new SubxDimension(100, 100);
	}

	public String getName()
	{
		return Messages.getString("Square_Name");  //$NON-NLS-1$
	}

	@Override
	public boolean isAspectRatioConstrained()
	{
		return true;
	}
}
