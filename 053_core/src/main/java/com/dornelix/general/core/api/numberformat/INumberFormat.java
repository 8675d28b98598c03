package com.dornelix.general.core.api.numberformat;

import com.dornelix.general.core.api.factory.IFactoryRegistry;
import com.dornelix.general.core.api.value.XTypedValue;
import com.dornelix.general.core.iapi.numberformat.ext.NumberFormatExtensionRegistry;

import java.awt.Color;

/**
 * Turns numbers into the text a cell shows.
 */
public interface INumberFormat
{
	/** The registry of the kinds of number format, by which they are saved */
	IFactoryRegistry<INumberFormat.Single> cRegistry = NumberFormatExtensionRegistry.instance();

	String format( double inValue );

	/**
	 * @return The colour the format gives the value's text, or null for the cell's own
	 */
	Color getTextColor( double inValue );

	NumberFormatType getType();

	/**
	 * @return The format that reads what a user types into a cell of this format
	 */
	XStandardNumberFormat getInputNumberFormat();

	/**
	 * One format (rather than the several of a mixed selection).
	 */
	interface Single extends INumberFormat
	{
		/**
		 * @return The value as this format shows it: numbers and dates formatted, text as the
		 *         format's text section shows it, errors as they are, empty as ""
		 */
		String format( XTypedValue inValue );
	}
}
