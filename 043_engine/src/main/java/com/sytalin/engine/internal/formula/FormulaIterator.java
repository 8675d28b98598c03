/*
 * Walks a formula's LHS X range in the formula's dimension order, forward or backward, and when
 * the formula has skips yields only the coordinates it calculates. Both hasNext and next go
 * through prime, which holds one look-ahead coordinate in next. An inactive formula gets no
 * underlying iterator, so it yields nothing; iterator() returns this same object.
 */
package com.sytalin.engine.internal.formula;

import com.dornelix.general.core.api.collection.SubxIterator;
import com.dornelix.general.core.api.region.XCoordinate;

import java.util.Iterator;
import java.util.NoSuchElementException;

class FormulaIterator implements SubxIterator<XCoordinate>
{
	Formula					formula;
	SubxIterator<XCoordinate>	iterator;
	XCoordinate					next;

	protected FormulaIterator( Formula formula, boolean backwards )
	{
		if (formula.isActive())
			iterator = formula.getLHSRange().getXRange().iterator(formula.getDimensionOrder(), backwards);

		if (formula.hasSkips())
			this.formula = formula;
	}

	public XCoordinate next()
	{
		prime();
		if (next==null)
			throw new NoSuchElementException("Off the deep end!!!!");

		XCoordinate next = this.next;
		this.next = null;

		return next;
	}

	public void remove()
	{
		throw new RuntimeException("remove() not supported");
	}

	public Iterator<XCoordinate> iterator()
	{
		return this;
	}

	private boolean prime()
	{
		// Pulls only when the buffer is empty, so repeated hasNext calls lose nothing; with skips
		// it loops until a calculated coordinate turns up or the source ends.
		if (iterator!=null && next==null && iterator.hasNext())
		{
			if (formula==null)
				next = iterator.next();
			else
			{
				while (iterator.hasNext() && next==null)
				{
					next = iterator.next();
					if (!formula.calculates(next))
						next = null;
				}
			}
		}
		
		if (next!=null)
			return true;

		return false;
	}
	
	public boolean hasNext()
	{
		return prime();
	}
}
