/*
 * Lets an INumberFormat serve where a java.text.NumberFormat is required, for output only: both
 * format overloads append the wrapped formatter's text for the number, and parsing throws.
 */
package com.dornelix.general.core.iapi.numberformat;

import com.dornelix.general.core.api.numberformat.INumberFormat;

import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.ParsePosition;

public class NumberFormatWrapper extends NumberFormat
{
	INumberFormat wrapped;

	public NumberFormatWrapper(INumberFormat wrapped)
	{
		if (wrapped == null)
			throw new NullPointerException();
		this.wrapped = wrapped;
	}

	@Override
	public Number parse(String source, ParsePosition parsePosition)
	{
		throw new RuntimeException("parse not implemented.");
	}

	@Override
	public StringBuffer format(double number, StringBuffer toAppendTo, FieldPosition pos)
	{
		return toAppendTo.append(wrapped.format(number));
	}

	@Override
	public StringBuffer format(long number, StringBuffer toAppendTo, FieldPosition pos)
	{
		// Longs are widened to double first, so values beyond 2^53 may lose precision before
		// formatting.
		return format((double)number, toAppendTo, pos);
	}

}
