package com.dornelix.general.core.api.numberformat;

import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.MultipleValueException;
import com.dornelix.general.core.api.property.XProperty;

/**
 * Something shown through a number format.
 */
public interface IHasNumberFormat extends IPropertyObject
{
	XProperty<IHasNumberFormat, INumberFormat> numberFormat = XProperty.cFactory.create( IHasNumberFormat.class, "numberFormat", INumberFormat.class ); //$NON-NLS-1$

	INumberFormat getNumberFormat();

	/**
	 * Its number format can be changed.
	 */
	interface Mutable extends IHasNumberFormat, IPropertyObject.Mutable
	{
		boolean canSetNumberFormat();

		void setNumberFormat( INumberFormat inFormat );
	}

	/**
	 * It has one number format.
	 */
	interface Single extends IHasNumberFormat, IPropertyObject.Single
	{
		@Override
		INumberFormat.Single getNumberFormat();
	}

	/**
	 * Single and mutable.
	 */
	interface SingleMutable extends Single, Mutable, IPropertyObject.SingleMutable
	{
	}
}
