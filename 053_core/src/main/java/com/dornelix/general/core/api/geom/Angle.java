/*
 * Immutable angle; every arithmetic method returns a new instance, and degrees are converted only
 * at creation and when read back.
 */
package com.dornelix.general.core.api.geom;

import java.io.Serializable;

/**
 * An immutable angle, kept in radians.
 */
public class Angle implements Serializable, Cloneable
{
	private static final long serialVersionUID = 1L;

	public static final Angle cZero = new Angle();

	/**
	 * Never normalised: 360 degrees is kept as 2π and so is not equal to cZero.
	 */
	private final double radians;

	/**
	 * A zero angle
	 */
	public Angle()
	{
		this( 0 );
	}

	protected Angle( final double inRadians )
	{
		radians = inRadians;
	}

	public static Angle createFromRadians( final double inRadians )
	{
		return new Angle( inRadians );
	}

	public static Angle createFromDegrees( final double inDegrees )
	{
		return new Angle( Math.toRadians( inDegrees ) );
	}

	public double getRadians()
	{
		return radians;
	}

	public double getDegrees()
	{
		return Math.toDegrees( radians );
	}

	public double sin()
	{
		return Math.sin( radians );
	}

	public double cos()
	{
		return Math.cos( radians );
	}

	public Angle add( final Angle inOther )
	{
		return new Angle( radians + inOther.radians );
	}

	/**
	 * @return The angle of the opposite sense
	 */
	public Angle invert()
	{
		return new Angle( -radians );
	}

	public boolean isNonZero()
	{
		return radians != 0;
	}

	@Override
	public Angle clone()
	{
		try
		{
			// A shallow copy suffices, the only state being one final double.
			return (Angle) super.clone();
		}
		catch( CloneNotSupportedException e )
		{
			throw new IllegalStateException( e );
		}
	}

	@Override
	public boolean equals( final Object inOther )
	{
		// Exact comparison: 0.0 and -0.0 are equal here, while a NaN angle equals nothing, not
		// even itself.
		return inOther instanceof Angle && ( (Angle) inOther ).radians == radians;
	}

	@Override
	public int hashCode()
	{
		// Double.hashCode differs for 0.0 and -0.0, so both zeros hash to 0 to agree with equals.
		return radians == 0 ? 0 : Double.hashCode( radians );
	}

	@Override
	public String toString()
	{
		// Math.PI radians prints as 180.0°.
		return getDegrees() + "\u00b0";
	}
}
