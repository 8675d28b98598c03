/*
 * Inherits everything else from Oval, defaulting to a 100 by 100 size and locking the aspect ratio
 * so resizing keeps it round.
 */
package com.dornelix.canvas.core.internal.shape;

import com.dornelix.general.core.api.geom.SubxDimension;

/**
 * Circles implements a shape which is a "Circle".
 */
public class Circle extends Oval {

	@Override
	public SubxDimension getDefaultSize() {
		return new SubxDimension(100, 100);
	}

	public boolean isAspectRatioConstrained() {
		return true;
	}

	@Override
	public String getName() {
		return Messages.getString("Circle_Name");
	}

}
