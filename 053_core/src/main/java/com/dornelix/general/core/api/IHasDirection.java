/*
 * Something facing one of the four Direction values, also offered as a property; Mutable adds a
 * setter with a check for whether setting is allowed.
 */
package com.dornelix.general.core.api;

import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.XProperty;

public interface IHasDirection extends IPropertyObject
{
	/**
	 * The direction as the property named "direction" of type Direction, for code that works
	 * through properties.
	 */
	XProperty<IHasDirection,Direction> cDirectionProperty = XProperty.cFactory.create( IHasDirection.class, "direction", Direction.class );

	public Direction getDirection();

	public interface Mutable extends IHasDirection
	{
		public boolean canSetDirection();

		public void setDirection( Direction direction );
	}
}
