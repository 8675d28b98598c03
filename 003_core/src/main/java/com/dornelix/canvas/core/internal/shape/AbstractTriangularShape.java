/*
 * Base for triangle-like shape types: the outline is rebuilt from the subclass's refreshShape on
 * every getObjectOutline call, and the inverted flag is read and written through ShapeUtil on the
 * shape.
 */
package com.dornelix.canvas.core.internal.shape;

import com.dornelix.canvas.core.iapi.AbstractShapeType;
import com.dornelix.canvas.core.iapi.shape.IInvertableShape;
import com.dornelix.general.core.api.geom.ISubxShape;
import com.dornelix.general.core.api.geom.SubxDimension;
import com.dornelix.general.core.api.geom.SubxShape;

public abstract class AbstractTriangularShape extends AbstractShapeType implements IInvertableShape {

	/**
	 * Invoked on every outline request; no result is cached here.
	 */
	protected abstract java.awt.Shape refreshShape();



	@Override
	public ISubxShape getObjectOutline() {
		return SubxShape.convert(refreshShape());
	}

	public boolean canSetInverted() {
		return canSetProperties();
	}



	public boolean isInverted() {
		return ShapeUtil.isInverted(shape);
	}



	@Override
	public SubxDimension getDefaultSize() {
		return new SubxDimension(100, 100);
	}



	public void setInverted(boolean inverted) {
		ShapeUtil.setInverted(shape, inverted);
	}



	public boolean isAspectRatioConstrained() {
		return false;
	}
}
