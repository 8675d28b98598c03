/*
 * Shifts the decimal places of a standard number format by a fixed delta, clamps the result to 0
 * through 15, and asks the format type's factory for a format with that count. Any other format is
 * returned unchanged.
 */
package com.sytalin.core.iapi.view.spreadsheet;

import com.dornelix.general.core.api.numberformat.IHasNumericFormat;
import com.dornelix.general.core.api.numberformat.INumberFormat;
import com.dornelix.general.core.api.numberformat.XStandardNumberFormat;
import com.dornelix.general.core.iapi.property.IDelta;

public class DecimalPlacesDelta implements IDelta<INumberFormat>
{

	/**
	 * Constructor which takes an integer of its desired deviation
	 */
	public DecimalPlacesDelta(int decimals)
	{
		decimalDelta = decimals;
	}

	/*
	 * (non-Javadoc)
	 * @see com.dornelix.general.core.iapi.property.IDelta#apply(java.lang.Object)
	 */
	public INumberFormat apply(INumberFormat format)
	{
		if (format instanceof XStandardNumberFormat)
		{
			XStandardNumberFormat nf = (XStandardNumberFormat) format;

			int decimals = nf.getDecimalPlaces() + decimalDelta;
			// For example, 2 places with a delta of -5 gives -3, clamped to 0, and 14 places with
			// +3 gives 17, clamped to 15.
			if (decimals < 0)
			{
				decimals = 0;
			}
			else if (decimals > 0xF) // our max precision is 15
			{
				decimals = 0xF;
			}
			return nf.getType().getFactory().getNumberFormat(nf, IHasNumericFormat.decimalPlaces, decimals);
		}
		return format;
	}

	private int decimalDelta;
}
