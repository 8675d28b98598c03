/*
 * Holds a right-hand-side range that a formula reads, registering itself with the matrix of its
 * target node as an RHS reference. Each instance takes a serial from a shared atomic counter at
 * creation, so compareTo orders ranges by creation. calculateDependantRanges maps part of this
 * range to the cells the formula computes from it. The remaining overrides bind the range to its
 * Formula and its matrix.
 */
package com.sytalin.engine.internal.formula;

import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QNodeRange;
import com.sytalin.engine.api.formula.QFormulaRHSRange;
import com.sytalin.engine.api.formula.term.TermException;
import com.sytalin.engine.iapi.formula.FormulaUtilities;
import com.sytalin.engine.internal.matrix.Matrix;
import com.dornelix.general.core.api.region.XRange;
import com.dornelix.general.core.iapi.SoftException;

import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class FormulaRHSRange extends AbstractRHSRange implements QFormulaRHSRange, Comparable<FormulaRHSRange>
{
	public static final Factory cFactory = new Factory();

	private static final AtomicLong cSerials = new AtomicLong();

	/**
	 * The order of creation, which orders references in the calculation gathers; never the same
	 * for two ranges.
	 */
	private final long serial = cSerials.incrementAndGet();

	public int compareTo( FormulaRHSRange other )
	{
		// Serials come from incrementAndGet, so no two ranges compare equal.
		return Long.compare( serial, other.serial );
	}

	public static class Factory implements QFormulaRHSRange.Factory
	{
		public QFormulaRHSRange create( QMatrix matrix, String rangeDescription ) throws TermException
		{
			return FormulaUtilities.parseFormulaRHSRange(matrix, rangeDescription);
		}

		public QFormulaRHSRange create( QMatrix matrix, QCategory category ) throws TermException
		{
			return create(matrix, category.getEscapedName());
		}
		
		public QFormulaRHSRange create( QNodeRange range )
		{
			try
			{
				return create(range.getMatrix(), range.toString(false));
			}
			catch( TermException te )
			{
				throw new RuntimeException(te);
			}
		}
	}
	
	Formula formula;

	protected void addReference()
	{
		table.addRHSReference(this);
	}
	
	protected void removeReference()
	{
		table.removeRHSReference(this);
	}

	public void initialize( ExpressionContext context, FormulaNodeCoordinate first )
	{
		super.initialize(context, first);
		formula = (Formula)context;
	}

	public Matrix getMatrix()
	{
		// The matrix is taken from the target node's table.
		return toNode.getTable();
	}

	public Formula getExpressionContext()
	{
		return formula;
	}

	// Calculate the dependants of this RHSRange, but only for this part of the range
	public List<XRange> calculateDependantRanges( XRange range )
	{
		XRange intersection = range.intersectionRange(getXRange());
		if (intersection!=null)
		{
			XRange result = null;
			// Dependants are worked out only at the corners of the intersection, its minimum and
			// its maximum coordinates, and the two are joined by union.
			XRange fromRange = calculateDependants(intersection.getMinCoordinate(), null, false);

			if (fromRange!=null)
			{
				if (!intersection.isSingle())
				{
					XRange toRange = calculateDependants(intersection.getMaxCoordinate(), null, false);
					// If either corner has no dependants, the result stays null, even when the
					// other corner had some.
					if (toRange!=null)
						result = fromRange.unionRange(toRange);
				}
				else
					result = fromRange;
			}

			if (result!=null)
				return result.subtract(getExpressionContext().getAllSkipAndEclipsedXRanges());
			
			// A soft exception is raised only when the formula has no warning already; either way
			// the method returns null.
			if (!formula.hasWarning())
				SoftException.raise(FormulaRHSRange.class.getName(), "Dependents of "+this+" could not be calculated");
		}
		return null;
	}
}
