package com.dornelix.general.core.api.numberformat;

import com.dornelix.general.core.api.property.MultipleValueException;

/**
 * The settings a number format code is read with.
 */
public interface IHasNumberFormatDetails
{
	SubxLocale getLocale() throws MultipleValueException;

	NumberFormatType getType() throws MultipleValueException;
}
