package com.dornelix.general.ui.iapi.property;

import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * A zoom level as a fraction (1.0 is actual size), shown as a whole percentage such as "150%".
 * Two zooms with the same level are equal, so a level matches the preset options. It is no Number:
 * a combo box shows a Number as a plain figure, which would show 1.0 as "1".
 */
public class Zoom
{
	/**
	 * Formats and parses the percentage text: "150%" parses to 1.5.
	 */
	public static final NumberFormat cFormat = new DecimalFormat( "0%" );

	private final double value;

	public Zoom( final double value )
	{
		this.value = value;
	}

	public double doubleValue()
	{
		return value;
	}

	@Override
	public boolean equals( final Object other )
	{
		return other instanceof Zoom && Double.compare( ( (Zoom) other ).value, value ) == 0;
	}

	@Override
	public int hashCode()
	{
		return Double.hashCode( value );
	}

	@Override
	public String toString()
	{
		synchronized( cFormat )
		{
			return cFormat.format( value );
		}
	}
}
