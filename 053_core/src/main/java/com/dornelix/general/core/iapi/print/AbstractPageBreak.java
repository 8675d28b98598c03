package com.dornelix.general.core.iapi.print;

import java.awt.Stroke;

/**
 * abstract implementation of a {@link QPageBreak}
 */
public abstract class AbstractPageBreak implements QPageBreak
{
	// the location
	protected double location;

	// the type
	protected QPageBreak.Type type;

	/**
	 * Constructor
	 * 
	 * @param inLocation
	 *            The location of the page break
	 * @param inType
	 *            The type of the page break
	 */
	public AbstractPageBreak( double inLocation, QPageBreak.Type inType )
	{
		location = inLocation;
		type = inType;
	}

	/**
	 * @see com.dornelix.general.core.iapi.print.QPageBreak#getLocation()
	 */
	@Override
	public double getLocation()
	{
		return location;
	}

	/**
	 * @see com.dornelix.general.core.iapi.print.QPageBreak#getType()
	 */
	@Override
	public QPageBreak.Type getType()
	{
		return type;
	}

	/**
	 * Sets the new location of this page break
	 * @param inLocation
	 */
	@Override
	public void setLocation(double inLocation) {
		// Unlike move, this applies no lower bound, so setLocation(0) keeps 0 while move(-50) from
		// 30 gives 10.
		this.location = inLocation;
	}

	/**
	 * @see com.dornelix.general.core.iapi.print.QPageBreak#getStroke()
	 */
	@Override
	public abstract Stroke getStroke();

	/**
	 * @see java.lang.Object#clone()
	 */
	@Override
	public AbstractPageBreak clone()
	{
		try
		{
			// The copy has its own location field, so moving the copy does not move the original.
			return (AbstractPageBreak) super.clone();
		}
		catch( CloneNotSupportedException e )
		{
			// Wrapped unchecked so clone() can drop the checked exception from its signature.
			throw new RuntimeException( e );
		}
	}

	/**
	 * Moves this page break
	 * 
	 * @param inDistance
	 *            the distance to move it
	 */
	@Override
	public void move( double inDistance )
	{
		// never move closer than 10 to the origin
		location = Math.max( location + inDistance, 10 );
	}

	/**
	 * Gets the name of this {@link QPageBreak}'s class
	 * 
	 * @return The name
	 */
	protected abstract String getName();

	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		// For example "Horizontal <name> Page Break at 450.0".
		return getType() + " " + getName() + " Page Break at " + location; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
