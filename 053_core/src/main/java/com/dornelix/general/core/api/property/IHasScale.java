package com.dornelix.general.core.api.property;

/**
 * An object shown at a scale (1 is actual size). Getters throw MultipleValueException when the
 * object stands for several objects that differ.
 */
public interface IHasScale extends IPropertyObject
{
	XProperty<IHasScale, Double> scale = XProperty.cFactory.create( IHasScale.class, "scale", Double.class );

	double getScale() throws MultipleValueException;

	interface Single extends IHasScale, IPropertyObject.Single
	{
		double getScale();
	}

	interface Mutable extends IHasScale, IPropertyObject.Mutable
	{
		boolean canSetScale();

		void setScale( double scale );
	}

	interface SingleMutable extends Single, Mutable, IPropertyObject.SingleMutable
	{
	}
}
