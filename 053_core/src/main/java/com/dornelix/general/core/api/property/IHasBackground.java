package com.dornelix.general.core.api.property;

import com.dornelix.general.core.api.paint.SubxPaint;

/**
 * An object with a background paint. Getters throw MultipleValueException when the object stands
 * for several objects that differ.
 */
public interface IHasBackground extends IPropertyObject
{
	XProperty<IHasBackground, SubxPaint> backgroundColor = XProperty.cFactory.create( IHasBackground.class, "backgroundColor", SubxPaint.class );

	SubxPaint getBackgroundColor() throws MultipleValueException;

	interface Single extends IHasBackground, IPropertyObject.Single
	{
		SubxPaint getBackgroundColor();
	}

	interface Mutable extends IHasBackground, IPropertyObject.Mutable
	{
		boolean canSetBackgroundColor();

		void setBackgroundColor( SubxPaint paint );

		/**
		 * Whether a gradient may be set as the background.
		 */
		boolean allowGradientFill();

		/**
		 * Whether the background may be set to no fill.
		 */
		boolean allowNoFill();
	}

	interface SingleMutable extends Single, Mutable, IPropertyObject.SingleMutable
	{
	}
}
