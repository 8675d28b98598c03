/*
 * Lists the standard kinds of number format, each with the label toString shows the user; every
 * kind returns the same shared factory from XStandardNumberFormat.
 */
package com.dornelix.general.core.api.numberformat;

/**
 * The kinds of standard number format.
 */
public enum NumberFormatTypes implements NumberFormatType
{
	GENERAL( "General" ), NUMBER( "Number" ), CURRENCY( "Currency" ), ACCOUNTING( "Accounting" ), DATETIME( "Date and Time" ),
	PERCENT( "Percentage" ), FRACTION( "Fraction" ), SCIENTIFIC( "Scientific" ), TEXT( "Text" ), SPECIAL( "Special" ),
	CUSTOM( "Custom" );

	private final String label;

	NumberFormatTypes( final String inLabel )
	{
		label = inLabel;
	}

	@Override
	public XStandardNumberFormatFactory getFactory()
	{
		// Factory methods that take a kind receive it as an argument, so one factory serves all
		// kinds.
		return XStandardNumberFormat.cFactory;
	}

	@Override
	public String toString()
	{
		return label;
	}
}
