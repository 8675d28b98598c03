package com.dornelix.general.core.api.property;

/**
 * An object that may be shown or not. Getters throw MultipleValueException when the object stands
 * for several objects that differ.
 */
public interface IHasVisibility extends IPropertyObject
{
	XProperty<IHasVisibility, Boolean> visible = XProperty.cFactory.create( IHasVisibility.class, "visible", Boolean.class );

	boolean isVisible() throws MultipleValueException;

	interface Single extends IHasVisibility, IPropertyObject.Single
	{
		boolean isVisible();
	}

	interface Mutable extends IHasVisibility, IPropertyObject.Mutable
	{
		boolean canSetVisible();

		void setVisible( boolean visible );
	}

	interface SingleMutable extends Single, Mutable, IPropertyObject.SingleMutable
	{
	}
}
