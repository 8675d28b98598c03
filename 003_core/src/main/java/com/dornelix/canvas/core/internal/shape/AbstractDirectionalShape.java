/*
 * Stores a shape's direction as an anonymous property: getDirection returns the stored value or
 * the subclass default, and setDirection writes only when canSetDirection allows it.
 */
package com.dornelix.canvas.core.internal.shape;

import com.dornelix.canvas.core.iapi.AbstractShapeType;
import com.dornelix.canvas.core.iapi.XInternalCanvasObject;
import com.dornelix.general.core.api.Direction;
import com.dornelix.general.core.api.IHasDirection;
import com.dornelix.general.core.api.property.XAnonymousProperty;

/**
 * AbstractDirectionalShape provides an easy to implement IHasDirection interface for extensions of AbstractShapeType.
 * 
 * 
 */
public abstract class AbstractDirectionalShape extends AbstractShapeType implements IHasDirection.Mutable {

	protected abstract Direction getDefaultDirection();

	protected static final XAnonymousProperty<Direction>	sAnonDirectionProperty	= XAnonymousProperty.cFactory
																					.getAnalog(cDirectionProperty);



	public boolean canSetDirection() {
		// Settable only when a shape is present and there is either no canvas yet or a canvas
		// whose canLayout is true; the shape must be an XInternalCanvasObject for the cast.
		if ((shape != null) && ((((XInternalCanvasObject) shape).getCanvas() == null)
			|| ((XInternalCanvasObject) shape).getCanvas().canLayout())) {
			return true;
		}
		return false;
	}



	public void setDirection(Direction direction) {
		if (canSetDirection()) {
			// A null direction can be stored; getDirection then falls back to the default.
			shape.set(sAnonDirectionProperty, direction);
		}
	}



	public Direction getDirection() {
		Direction d = shape != null ? shape.get(sAnonDirectionProperty) : null;
		return d != null ? d : getDefaultDirection();
	}
}
