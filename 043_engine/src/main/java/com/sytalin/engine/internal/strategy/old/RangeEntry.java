/*
 * Keys a formula together with a range's start and end positions, linearized in the size of the
 * formula's matrix. Two entries are equal when they name the same formula and the same linear
 * span, whichever range objects produced them.
 */
package com.sytalin.engine.internal.strategy.old;

import com.sytalin.engine.internal.formula.ExpressionContext;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.api.region.XRange;

public class RangeEntry
{
	XRange range;
	ExpressionContext formula;
	int fromOffset;
	int toOffset;

	RangeEntry()
	{
		this(null, null);
	}

	RangeEntry(ExpressionContext formula, XRange range)
	{
		reset(formula, range);
	}

	void reset(ExpressionContext formula, XRange range)
	{
		this.formula = formula;
		// A non-null range needs a non-null formula, because the offsets are computed against its
		// matrix size. A null range stores -1 in both offsets.
		if (range != null)
		{
			this.range = range;

			XCoordinate size = formula.getMatrix().getSize();
			this.fromOffset = range.linearizedFromIndexIn(size);
			this.toOffset = range.linearizedToIndexIn(size);
		}
		else
		{
			this.range = null;
			this.fromOffset = -1;
			this.toOffset = -1;
		}
	}

	public boolean equals(Object obj)
	{
		if (obj instanceof RangeEntry)
		{
			RangeEntry other = (RangeEntry) obj;
			// The range field itself is not compared: only the formula and the two offsets decide
			// equality, as in hashCode.
			if (formula.equals(other.formula) && fromOffset == other.fromOffset && toOffset == other.toOffset)
				return true;
			else
				return false;
		}
		else
		{
			return false;
		}
	}

	public int hashCode()
	{
		return fromOffset ^ toOffset ^ formula.hashCode();
	}
}
