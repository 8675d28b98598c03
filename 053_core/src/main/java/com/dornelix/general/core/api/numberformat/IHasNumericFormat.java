package com.dornelix.general.core.api.numberformat;

import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.XProperty;

/**
 * A format with decimal places.
 */
public interface IHasNumericFormat extends IPropertyObject
{
	XProperty<IHasNumericFormat, Integer> decimalPlaces = XProperty.cFactory.create( IHasNumericFormat.class, "decimalPlaces", Integer.class ); //$NON-NLS-1$

	/**
	 * How negative numbers are shown.
	 */
	enum NegativeNumberDisplay
	{
		cMinus, cParentheses;

		public boolean showNegativesInParens()
		{
			return this == cParentheses;
		}
	}

	/**
	 * One format.
	 */
	interface Single extends IHasNumericFormat, IPropertyObject.Single
	{
		NegativeNumberDisplay getNegativeNumberDisplay();
	}

	/**
	 * Its decimal places can be changed.
	 */
	interface Mutable extends IHasNumericFormat, IPropertyObject.Mutable
	{
		boolean canIncreaseDecimalPlaces();

		boolean canDecreaseDecimalPlaces();

		/**
		 * Adds the count (negative to remove) to the decimal places.
		 */
		void doChangeDecimalPlaces( int inDelta );
	}
}
