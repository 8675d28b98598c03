package com.dornelix.general.core.api.property;

/**
 * An object that may be hidden. Getters throw MultipleValueException when the object stands for
 * several objects that differ.
 */
public interface IHideable extends IPropertyObject
{
	XProperty<IHideable, Boolean> hidden = XProperty.cFactory.create( IHideable.class, "hidden", Boolean.class );

	boolean isHidden() throws MultipleValueException;

	interface Single extends IHideable, IPropertyObject.Single
	{
		boolean isHidden();
	}

	interface Mutable extends IHideable, IPropertyObject.Mutable
	{
		boolean canSetHidden();

		void setHidden( boolean hidden );
	}

	interface SingleMutable extends Single, Mutable, IPropertyObject.SingleMutable
	{
	}
}
