/*
 * Outlines an ellipse filling the object bounds. Text goes in the largest rectangle inscribed in
 * that ellipse, found by scaling each axis by sin 45°.
 */
package com.dornelix.canvas.core.internal.shape;

import com.dornelix.canvas.core.iapi.AbstractShapeType;
import com.dornelix.general.core.api.geom.ISubxShape;
import com.dornelix.general.core.api.geom.SubxDimension;
import com.dornelix.general.core.api.geom.SubxEllipse;
import com.dornelix.general.core.api.geom.SubxRectangle;

public class Oval extends AbstractShapeType {
	@Override
	public String getName() {return Messages.getString("Oval_Name");}

	@Override
    public ISubxShape getObjectOutline() {
		return new SubxEllipse(shape.getObjectBounds(), null);
	}

	private final static double cSinCosPiOver4 = .70710678118654;

	@Override
	public SubxDimension getDefaultSize() {
		return new SubxDimension(100.0, 60.0);
	}

	@Override
    public boolean isAspectRatioConstrained() {return false;}

	@Override
	public SubxRectangle getTextBounds() {
		double halfWidth = shape.getObjectWidth()/2.0;
		double halfHeight = shape.getObjectHeight()/2.0;

		// Width 100 and height 60 give about 70.7 by 42.4. The box is centred on the origin rather
		// than placed from the bounds position.
		double w = 2*halfWidth*cSinCosPiOver4;
		double h = 2*halfHeight*cSinCosPiOver4;

		return new SubxRectangle(
				-w/2.0,
				-h/2.0
				, w, h);
	}
}
