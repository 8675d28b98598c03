package com.dornelix.general.core.iapi.math;

/**
 * An immutable fraction shown as a percentage: 0.25 reads "25%".
 */
public final class Percentage extends Number implements Comparable<Percentage>
{
	private static final long serialVersionUID = 1L;

	private final double value;

	/**
	 * @param inValue the fraction: 1 is 100%
	 */
	public Percentage( final double inValue )
	{
		value = inValue;
	}

	/**
	 * @param inText a percentage such as "25%" or "25"
	 * @throws NumberFormatException when the text is not a number
	 */
	public static Percentage valueOf( final String inText )
	{
		String s = inText.trim();
		if( s.endsWith( "%" ) ) s = s.substring( 0, s.length() - 1 ).trim(); //$NON-NLS-1$
		return new Percentage( Double.parseDouble( s ) / 100 );
	}

	@Override
	public double doubleValue()
	{
		return value;
	}

	@Override
	public float floatValue()
	{
		return (float) value;
	}

	@Override
	public int intValue()
	{
		return (int) value;
	}

	@Override
	public long longValue()
	{
		return (long) value;
	}

	@Override
	public int compareTo( final Percentage inOther )
	{
		return Double.compare( value, inOther.value );
	}

	@Override
	public boolean equals( final Object inOther )
	{
		return inOther instanceof Percentage && Double.compare( ( (Percentage) inOther ).value, value ) == 0;
	}

	@Override
	public int hashCode()
	{
		return Double.hashCode( value );
	}

	@Override
	public String toString()
	{
		double p = value * 100;
		return ( p == Math.rint( p ) && Math.abs( p ) < 1e15 ? Long.toString( (long) p ) : Double.toString( p ) ) + "%"; //$NON-NLS-1$
	}
}
