/*
 * Holds the left-hand side of a formula: the cells it writes. Activation can capture the current
 * calculated values, and deactivation empties the calculated cells or writes captured values back,
 * then marks them dirty. Item and category additions on the matrix choose how much of the range to
 * mark dirty through dirtyBetween and dirtyAll, which all end in the table's dirtyRange with this
 * formula. getSkipFor builds the text naming the part of this range that overlaps another range.
 */
package com.sytalin.engine.internal.formula;

import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QNodeRange;
import com.sytalin.engine.api.formula.QFormulaLHSRange;
import com.sytalin.engine.api.formula.term.TermException;
import com.sytalin.engine.iapi.QuotingStyle;
import com.sytalin.engine.iapi.formula.FormulaUtilities;
import com.sytalin.engine.internal.category.Category;
import com.sytalin.engine.internal.category.Item;
import com.sytalin.engine.internal.value.Value;
import com.sytalin.engine.internal.value.ValueFactory;
import com.sytalin.engine.internal.matrix.Cell;
import com.sytalin.engine.internal.matrix.Matrix;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.api.region.XRange;
import com.dornelix.general.core.iapi.array.XSparseObjectArray;

public class FormulaLHSRange extends AbstractLHSRange implements QFormulaLHSRange
{
	public static final Factory cFactory = new Factory();
	
	public static class Factory implements QFormulaLHSRange.Factory
	{
		public QFormulaLHSRange create( QMatrix matrix, String rangeDescription ) throws TermException
		{
			return FormulaUtilities.parseFormulaLHS(matrix, rangeDescription);
		}

		public QFormulaLHSRange create( QMatrix matrix, QCategory category ) throws TermException
		{
			return create(matrix, category.getEscapedName());
		}

		public QFormulaLHSRange create( QNodeRange range )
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

	public void initialize( ExpressionContext context, FormulaNodeCoordinate first )
	{
		super.initialize(context, first);
		// The context must be a Formula, or this cast throws ClassCastException.
		formula = (Formula)context;
	}

	public ExpressionContext getExpressionContext()
	{
		return formula;
	}

	// Activates the range; if it was not active before and captureValues is set,
	// returns the non-empty values of the calculated cells, indexed in iteration order.
	protected XSparseObjectArray<Value> activate( boolean captureValues ) throws TermException
	{
		XSparseObjectArray<Value> values = null;
		
		// Read before activate() so values are captured only on the change from inactive to
		// active.
		boolean wasActive = active;
		
		Cell scratch = new Cell();
		
		activate();
		
		if (!wasActive && captureValues)
		{
			// The index advances for empty cells too, so each slot matches the order in which
			// deactivate reads the same calculated ranges back.
			int index = 0;
			values = XSparseObjectArray.cFactory.create(formula.getActualCalculatedCellCount());
			for (XRange range : formula.getCalculatedRanges())
			{
				for (XCoordinate location : range)
				{
					Cell cell = table.getCell(location, scratch);
					if (!cell.isEmpty())
						values.set(index, ValueFactory.instance().createValue(cell));

					index++;
				}
			}

			formula.resetRangeCaches();
		}
		
		return values;
	}

	protected void deactivate()
	{
		deactivate(null);
	}

	protected void deactivate( XSparseObjectArray<Value> values )
	{
		deactivate(values, false);
	}
	
	protected void deactivate( XSparseObjectArray<Value> values, boolean forShutdown )
	{
		// A shutdown deactivation writes no cells, sends no clear notices and dirties nothing; it
		// only reaches super.deactivate().
		if (active && !forShutdown)
		{
			int index = 0;
			
			getMatrix().formulaWillClearCells(formula);
			// The finally block resets the range caches and sends formulaDidClearCells even if a
			// write throws, so it always pairs with formulaWillClearCells.
			try
			{
				for (XRange range : formula.getCalculatedRanges())
				{
					for (XCoordinate location : range)
					{
						if (values!=null)
						{
							// Empty slots in the sparse array come back as null and are written as
							// the empty value.
							Value value = values.get(index++);
							if (value==null)
								value = ValueFactory.cEmptyValue;

							table.setCalculatedCellValue(location, value);
						}
						else
							table.setCalculatedCellValue(location, ValueFactory.cEmptyValue);
					}
				}
			}
			finally
			{
				formula.resetRangeCaches();
				getMatrix().formulaDidClearCells(formula);
			}
			
			dirtyAll();
		}

		super.deactivate();
	}
	
	protected void dirtyAll()
	{
		dirty(getXRange().immutableCopy());
	}

	protected void clearAll()
	{
		for (XRange range : formula.getCalculatedRanges())
		{
			for (XCoordinate location : range)
				table.setCalculatedCellValue(location, ValueFactory.cEmptyValue);
		}
		
		dirtyAll();
	}

	protected void clearCellsBetween( int axis, int fromValue, int toValue )
	{
		XRange.Mutable range = cache.mutableCopy();
		// Clamps the request to the cached bounds on that axis; with cached bounds 2..9, a request
		// for 0..5 clears 2..5.
		range.setRange(axis, Math.max(fromValue, cache.getMin(axis)), Math.min(toValue, cache.getMax(axis)));

		for (XCoordinate location : range.iterator(null))
			table.setCalculatedCellValue(location, ValueFactory.cEmptyValue);

		dirty(range);
	}

	public void scheduleRecalcForItemAddition( Matrix matrix, Category category, int offset, int count )
	{
		if (matrix==table)
		{
			int axis = table.getAxisOf(category);
			// An Array reference on the axis, or array access in the constraints, can tie any cell
			// to the new items, so the whole range is dirtied.
			if (getReferenceTypeAlong(axis)==ReferenceType.Array ||
				getExpressionContext().constraintsContainArrayAccess(mapAxisToLHSAxis(axis)))
				dirtyAll();
			else
			{
				if (hasRecurrenceAlong(axis))
				{
					// Acts only when the added items end past the range's minimum and start no
					// later than its maximum.
					if (offset+count>cache.getMin(axis) && offset<=cache.getMax(axis))
					{
						// Widens by the recurrence offsets; with offset 5, count 2, top offset 1
						// and bottom offset 1, this dirties from 4 to 8.
						int start = offset-topRecurrenceOffsets.getDimensionValue(axis);
						int end = offset+count+bottomRecurrenceOffsets.getDimensionValue(axis);
						dirtyBetween(category, start, end);
					}
				}
				else if (overlaps(table, category, offset, count, false))
					dirtyBetween(category, offset, offset+count);
			}
		}
	}
	
	public boolean shouldCheckEclipsesForItemChange( Category category )
	{
		if (getReferenceTypeAlong(table.getAxisOf(category))==ReferenceType.Array)
			return true;
		return false;
	}

	public void scheduleRecalcForCategoryAddition( Matrix matrix, Category category, int axis )
	{
		if (matrix==table)
			dirtyAll();
	}

	public void dirtyBetween( Item fromItem, Item throughItem )
	{
		// Passes the through item's index plus one, the same form that
		// scheduleRecalcForItemAddition uses with offset+count.
		dirtyBetween(fromItem.getCategory(), fromItem.getItemIndex(), throughItem.getItemIndex()+1);
	}
	
	public void dirtyBetween( Category category, int fromIndex, int toIndex )
	{
		int axis = table.getAxisOf(category);
		// Clamps to the range's own bounds on the category's axis before dirtying.
		XRange.Mutable range = getXRange().mutableCopy();
		range.setMin(axis, Math.max(fromIndex, range.getMin(axis)));
		range.setMax(axis, Math.min(toIndex, range.getMax(axis)));
		dirty(range);
	}
	
	protected void dirty( XRange range )
	{
		table.dirtyRange(range, formula);
	}

	protected boolean constrainAxis( int axis )
	{
		return true;
	}

	public String getSkipFor( XRange otherRange )
	{
		XRange intersection = getXRange().intersectionRange(otherRange);
		if (intersection==null)
			return null;

		// If we don't calculate anything in otherRange, we don't need to return a skip string.
		boolean calculates = false;
		// An overlap with the range alone is not enough; a skip string is returned only when a
		// desired calculation range also overlaps otherRange.
		for (XRange r : formula.getDesiredCalculationRanges()) 
			if (r.overlaps(otherRange))
			{
				calculates = true;
				break;
			}
		if (!calculates)
			return null;

		StringBuffer left = new StringBuffer();
		// Stays null while every referenced axis covers a single item; then the result is one
		// coordinate instead of a span.
		StringBuffer right = null;
		
		for (int ct=0;ct<referenceTypes.length;ct++)
		{
			if (referenceTypes[ct]!=AbstractFormulaRange.ReferenceType.NoReference)
			{
				int from = intersection.getMin(ct);
				int to = intersection.getMax(ct);
				
				if (left.length()!=0)
				{
					left.append(":");
					if (right!=null)
						right.append(":");
				}

				if (from==to)
				{
					String name = table.getCategoryAt(ct).getItemAt(from).getMinimalName(table, QuotingStyle.Quoted);
					left.append(name);
					if (right!=null)
						right.append(name);
				}
				else
				{
					// The first multi-item axis copies the text built so far into right, so both
					// ends share the earlier single items. With a single item A on one axis and X
					// through Y on the next, left becomes A:X, right becomes A:Y, and the result
					// is A:X..A:Y.
					if (right==null)
					{
						right = new StringBuffer();
						right.append(left);
					}

					left.append(table.getCategoryAt(ct).getItemAt(from).getMinimalName(table, QuotingStyle.Quoted));
					right.append(table.getCategoryAt(ct).getItemAt(to).getMinimalName(table, QuotingStyle.Quoted));

				}
			}
		}
		
		if (right!=null)
		{
			left.append("..");
			left.append(right);
		}
		
		return left.toString();
	}
}
