package com.dornelix.general.core.iapi.print;

import com.dornelix.general.core.api.SubxPublicCloneable;
import com.dornelix.general.core.iapi.change.AddRemoveChange;
import com.dornelix.general.core.iapi.collection.OrderedLinkedList;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

/**
 * Encapsulates a list of {@link QPageBreak}s
 */
public abstract class AbstractPageBreaks implements QPageBreaks, SubxPublicCloneable
{
	// list of hardbreaks, sorted in ascending order
	protected OrderedLinkedList<Double> hardBreaks;

	// orientation
	protected QPageBreak.Type type;

	/**
	 * Constructor
	 * 
	 * @param inType
	 */
	public AbstractPageBreaks( QPageBreak.Type inType )
	{
		type = inType;

		hardBreaks = new OrderedLinkedList<>();
		// Sentinel: the list is never empty, so the first it.next() in getPageBreaks cannot fail.
		// No finite location is above it, so it never becomes a break itself.
		hardBreaks.add( Double.MAX_VALUE );
	}

	/**
	 * Gets the size up to which soft page breaks are created
	 * 
	 * @return The double distance
	 */
	protected abstract double getMaxSize();

	/**
	 * Creates a hard page break
	 * @param inLocation the location of the page break
	 * 
	 * @return The QPageBreak representing the hard page break
	 */
	protected abstract QPageBreak createHardPageBreak( double inLocation );

	/**
	 * Creates a soft page break
	 * @param inLocation the location of the page break
	 * 
	 * @return The QPageBreak representing the soft page break
	 */
	protected abstract QPageBreak createSoftPageBreak( double inLocation );

	/**
	 * @see com.dornelix.general.core.iapi.print.QPageBreaks#getPageBreaks(double)
	 */
	@Override
	public List<QPageBreak> getPageBreaks( double inPageSize )
	{
		List<QPageBreak> ret = new ArrayList<>();

		// must have something
		if( inPageSize < 1 ) return ret;

		// place holders
		ListIterator<Double> it = hardBreaks.listIterator();
		double current = inPageSize;
		// Soft breaks run to one page past getMaxSize(). With max 1000 and page 300 they fall at
		// 300, 600, 900 and 1200.
		double maxSoft = getMaxSize() + inPageSize;
		double hardBreak = it.next().doubleValue();

		// iterate until all are created
		for( ; it.hasNext() || current < maxSoft; current += inPageSize )
		{
			// first advance to the next hard break
			for( ; hardBreak <= 0.0 && it.hasNext(); hardBreak = it.next().doubleValue() )
				;

			// increment to the next hard break
			if( hardBreak <= current )
			{
				// A hard break before the next soft one replaces it, and later pages count from
				// it. With page 300 and a hard break at 450: soft 300, hard 450, soft 750.
				current = hardBreak;
				// A successor always exists here, because only a value at or below current gets this far
				// and the MAX_VALUE sentinel is last.
				hardBreak = it.next().doubleValue();

				ret.add( createHardPageBreak( current ) );
			}

			// there is probably a soft break there
			else if( current < maxSoft )
			{
				ret.add( createSoftPageBreak( current ) );
			}
		}

		// better make sure this is added
		if( ret.isEmpty() ) ret.add( createSoftPageBreak( current ) );

		return ret;
	}

	/**
	 * @see com.dornelix.general.core.iapi.print.QPageBreaks#addPageBreak(double)
	 */
	@Override
	public void addPageBreak( double inLocation )
	{
		addRemove( inLocation, true );
	}

	/**
	 * @see com.dornelix.general.core.iapi.print.QPageBreaks#removePageBreak(double)
	 */
	@Override
	public boolean removePageBreak( double inLocation )
	{
		if( !hardBreaks.contains( inLocation ) ) return false;

		addRemove( inLocation, false );
		return true;
	}

	/**
	 * Adds or removes a page break to the hard breaks
	 * 
	 * @param inLocation
	 *            the location
	 * @param inAdd
	 *            whether to add it or not
	 */
	protected void addRemove( final double inLocation, boolean inAdd )
	{
		// The list edit is done only by the posted change; inAdd chooses whether its add or remove
		// applies.
		new AddRemoveChange( inAdd )
		{
			protected void add()
			{
				hardBreaks.add( inLocation );
			}

			protected void remove()
			{
				hardBreaks.remove( inLocation );
			}
		}.post();
	}

	/**
	 * @see com.dornelix.general.core.iapi.print.QPageBreaks#movePageBreak(double,
	 *      double)
	 */
	@Override
	public boolean movePageBreak( double inOldLocation, double inNewLocation )
	{
		if( !hardBreaks.contains( inOldLocation ) ) return false;

		// A move is two separate posted changes, a remove and then an add.
		removePageBreak( inOldLocation );
		addPageBreak( inNewLocation );

		return true;
	}

	/**
	 * @see java.lang.Object#clone()
	 */
	@Override
	public AbstractPageBreaks clone()
	{
		try
		{
			AbstractPageBreaks ret = (AbstractPageBreaks) super.clone();
			// super.clone() would share the list, so it is cloned to let the copy's breaks change
			// on their own.
			ret.hardBreaks = hardBreaks.clone();

			return ret;
		}
		catch( CloneNotSupportedException e )
		{
			throw new RuntimeException( e );
		}
	}
}
