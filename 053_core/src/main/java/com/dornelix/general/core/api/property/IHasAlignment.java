/*
 * Declares horizontal and vertical alignment as XProperty constants named after the bean methods
 * below, so generic code reaches these getters and setters through the property. Single redeclares
 * the getters without MultipleValueException because it is one object, and Mutable pairs each
 * setter with a canSet query.
 */
package com.dornelix.general.core.api.property;

import com.dornelix.general.core.api.value.Alignment;

/**
 * An object whose content is aligned horizontally and vertically. Getters throw
 * MultipleValueException when the object stands for several objects that differ.
 */
public interface IHasAlignment extends IPropertyObject
{
	/**
	 * The factory gives back this same object for the same class and name, and properties are
	 * compared by identity, so refer to this constant.
	 */
	XProperty<IHasAlignment, Alignment.HorizontalAlignment> horizontalAlignment = XProperty.cFactory.create( IHasAlignment.class, "horizontalAlignment", Alignment.HorizontalAlignment.class );

	XProperty<IHasAlignment, Alignment.VerticalAlignment> verticalAlignment = XProperty.cFactory.create( IHasAlignment.class, "verticalAlignment", Alignment.VerticalAlignment.class );

	Alignment.HorizontalAlignment getHorizontalAlignment() throws MultipleValueException;

	Alignment.VerticalAlignment getVerticalAlignment() throws MultipleValueException;

	interface Single extends IHasAlignment, IPropertyObject.Single
	{
		Alignment.HorizontalAlignment getHorizontalAlignment();

		Alignment.VerticalAlignment getVerticalAlignment();
	}

	interface Mutable extends IHasAlignment, IPropertyObject.Mutable
	{
		boolean canSetHorizontalAlignment();

		void setHorizontalAlignment( Alignment.HorizontalAlignment alignment );

		boolean canSetVerticalAlignment();

		void setVerticalAlignment( Alignment.VerticalAlignment alignment );
	}

	interface SingleMutable extends Single, Mutable, IPropertyObject.SingleMutable
	{
	}
}
