/*
 * Declares a value range as two Double properties. Only Single, which is also mutable, carries
 * getters and setters, so a plain IHasBounds exposes the properties but no bean methods.
 */
package com.dornelix.general.core.api.property;

/**
 * An object whose value lies between a minimum and a maximum.
 */
public interface IHasBounds extends IPropertyObject
{
	XProperty<IHasBounds, Double> minimum = XProperty.cFactory.create( IHasBounds.class, "minimum", Double.class );

	XProperty<IHasBounds, Double> maximum = XProperty.cFactory.create( IHasBounds.class, "maximum", Double.class );

	interface Single extends IHasBounds, IPropertyObject.SingleMutable
	{
		double getMinimum();

		double getMaximum();

		boolean canSetMinimum();

		boolean canSetMaximum();

		void setMinimum( double minimum );

		void setMaximum( double maximum );
	}
}
