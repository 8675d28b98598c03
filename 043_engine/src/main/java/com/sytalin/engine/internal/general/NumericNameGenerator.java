/*
 * Produces the next name in a series whose names start with a number, such as "3 apples" after "2
 * apples", by adding a step to that number. The step is the gap between the two previous names
 * when both parse, or else one unit of the last decimal place shown. Formatting keeps grouping
 * separators, decimal places and any text after the number, and names that do not begin with a
 * number yield null.
 */
package com.sytalin.engine.internal.general;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.ParsePosition;

public class NumericNameGenerator implements NameGenerator
{
	private final static DecimalFormat cFormatWithoutThousands = 
		new DecimalFormat("####.##########");

	private final static DecimalFormat cFormatWithThousands = 
		new DecimalFormat("#,###.##########");

	private final static char cDecimal = 
		cFormatWithThousands.getDecimalFormatSymbols().getDecimalSeparator();

	private final static char cThousands =
		cFormatWithThousands.getDecimalFormatSymbols().getGroupingSeparator();

	/**
	 * Counts the digits directly after the first decimal separator, for example 2 for "1.50 kg",
	 * or 0 when there is none.
	 */
	private int decimals(String s)
	{
		int index = s.indexOf(cDecimal);
		if (index < 0) return 0;
		int end = index + 1;
		while (end < s.length() && Character.isDigit(s.charAt(end))) end++;
		return end - (index + 1);
	}

	private final static String cZeros = "000000000000000";

	public NumericNameGenerator()
	{
	}

	public String generateName(String inPreviousName, String inPreviousPreviousName)
	{
		try {
			double previous = cFormatWithThousands.parse(inPreviousName).doubleValue();
			int decimals = decimals(inPreviousName);
			// Default step is one unit in the last shown place: "1.5" gives 0.1, "7" gives 1.
			double increment = Math.pow(10, -decimals);
			if (inPreviousPreviousName != null) {
				try {
					double previousPrevious = 
						cFormatWithThousands.parse(inPreviousPreviousName).doubleValue();
					// When the name before the previous one also parses, its gap sets the step, so
					// "10" then "20" yields "30"; if it does not parse, the default step is kept.
					increment = previous - previousPrevious;
				}
				catch (Throwable t) {
				}
			}
			previous += increment;

			DecimalFormat format = null;

			if (inPreviousName.indexOf(cThousands) >= 0) {
				format = cFormatWithThousands;
			}
			else {
				format = cFormatWithoutThousands;
			}
			String result = format.format(previous);

			int newDecimals = decimals(result);
			// The "#" patterns drop trailing zeros, so "1.9" plus 0.1 formats as "2"; zeros are
			// appended to restore the earlier count, giving "2.0", up to 15 at most.
			if (newDecimals < decimals) {
				if (result.indexOf(cDecimal) < 0) {
					result = 
						new StringBuilder()
							.append(result).append(cDecimal)
							.append(cZeros.substring(0, 
								Math.min(cZeros.length(), decimals - newDecimals)))
							.toString();
				}
				else {
					result = 
						new StringBuilder()
							.append(result)
							.append(cZeros.substring(0, 
								Math.min(cZeros.length(), decimals - newDecimals)))
							.toString();
				}
			}

			ParsePosition position = new ParsePosition(0);
			// Parsing with a position finds where the leading number ends, so any text after it,
			// such as " apples", is appended to the result.
			cFormatWithThousands.parse(inPreviousName, position);
			result += inPreviousName.substring(position.getIndex());

			return result;
		} catch (ParseException e) {
			return null;
		}
	}

	public NameGenerator copy()
	{
		return new NumericNameGenerator();
	}
}
