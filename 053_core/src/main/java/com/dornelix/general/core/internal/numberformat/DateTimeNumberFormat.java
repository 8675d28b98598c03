package com.dornelix.general.core.internal.numberformat;

import com.dornelix.general.core.api.numberformat.NumberFormatType;

import java.util.Locale;

/**
 * A standard format whose code shows dates or times.
 */
public class DateTimeNumberFormat extends StandardNumberFormat
{
	/**
	 * The user's short date, until the code is read from a file
	 */
	public DateTimeNumberFormat()
	{
		super( "m/d/yyyy", null, null ); //$NON-NLS-1$
	}

	public DateTimeNumberFormat( final String inCode, final NumberFormatType inType, final Locale inLocale )
	{
		super( inCode, inType, inLocale );
	}
}
