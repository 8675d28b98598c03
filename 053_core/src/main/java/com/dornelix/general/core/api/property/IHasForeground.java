package com.dornelix.general.core.api.property;

import java.awt.Color;

/**
 * An object with a foreground (text) color. Getters throw MultipleValueException when the object
 * stands for several objects that differ.
 */
public interface IHasForeground extends IPropertyObject
{
	XProperty<IHasForeground, Color> foregroundColor = XProperty.cFactory.create( IHasForeground.class, "foregroundColor", Color.class );

	Color getForegroundColor() throws MultipleValueException;

	interface Single extends IHasForeground, IPropertyObject.Single
	{
		Color getForegroundColor();
	}

	interface Mutable extends IHasForeground, IPropertyObject.Mutable
	{
		boolean canSetForegroundColor();

		void setForegroundColor( Color color );
	}

	interface SingleMutable extends Single, Mutable, IPropertyObject.SingleMutable
	{
	}
}
