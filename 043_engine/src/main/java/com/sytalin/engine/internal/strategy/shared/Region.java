/*
 * A dirty area of a matrix kept by a table state: either one coordinate, or a range tied to the
 * formula applied over it. Each kind rewrites its bounds in place when items or categories are
 * inserted or removed. It returns false when the area has vanished, so the state drops it.
 * subsumes lets the state skip a new region that is already covered, and visit hands the region's
 * cells to an ICellVisitor.
 */
package com.sytalin.engine.internal.strategy.shared;

import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.engine.internal.formula.Formula;
import com.sytalin.engine.internal.matrix.Matrix;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.api.region.XRange;

public abstract class Region
{
	public static Region create(XCoordinate location)
	{
		return new CoordinateCalculationRange(location);
	}

	/**
	 * The size of the space the formula's ranges are encoded in: the virtual one of its matrix
	 * (see Matrix.Virtualizer), which has as many cells as the matrix.
	 */
	public static XCoordinate getEncodingSize(Formula formula)
	{
		return formula.getMatrix().getVirtualizer().getVirtualSize();
	}

	public static Region create(XRange range, Formula formula)
	{
		return new RangeCalculationRange(range, formula);
	}

	public abstract void visit(Matrix table, ICellVisitor visitor, boolean backwards);

	abstract boolean updateForItemInsertion(QInternalMatrix table, int axis, int offset, int length);

	abstract boolean updateForItemDeletion(QInternalMatrix table, int axis, int offset, int length);

	abstract boolean updateForCategoryAddition(QInternalMatrix table, int axis);

	abstract boolean updateForCategoryDeletion(QInternalMatrix table, int axis);

	abstract boolean subsumes(Region other);

	public abstract XRange getRange();

	/**
	 * 
	 * Useable when this CalculationRegion represents a formula application
	 * over a range.
	 * 
	 * If it only represents a single cell, the intention is that this method
	 * should return null;
	 */
	public abstract Formula getFormula();

	private static class CoordinateCalculationRange extends Region
	{
		XCoordinate.Mutable location;

		CoordinateCalculationRange(XCoordinate location)
		{
			this.location = location.mutableCopy();
		}

		public boolean subsumes(Region other)
		{
			if (other instanceof CoordinateCalculationRange)
			{
				CoordinateCalculationRange range = (CoordinateCalculationRange) other;
				// A single coordinate covers only an equal coordinate, never a range.
				if (range.location.equals(this.location))
					return true;
			}

			return false;
		}

		boolean updateForCategoryAddition(QInternalMatrix table, int axis)
		{
			// The coordinate takes value 0 on the added axis.
			location = location.createByAddingDimension(axis, 0);

			return true;
		}

		boolean updateForCategoryDeletion(QInternalMatrix table, int axis)
		{
			location = location.createByRemovingDimension(axis);

			return true;
		}

		boolean updateForItemDeletion(QInternalMatrix table, int axis, int offset, int length)
		{
			int value = location.getDimensionValue(axis);

			// Example: with value 4, deleting offset 2 with length 3 removes items 2 to 4, which
			// include 4, so the region is dropped. Deleting offset 1 with length 2 removes items 1
			// and 2 and moves the value to 2.
			if (offset <= value && offset + length > value)
				return false;

			if (offset <= value)
			{
				value -= length;
				location.setDimensionValue(axis, value);
			}

			return true;
		}

		boolean updateForItemInsertion(QInternalMatrix table, int axis, int offset, int length)
		{
			int value = location.getDimensionValue(axis);

			// Insertion at or before the value pushes it up by length: value 4 with offset 4 and
			// length 2 becomes 6. Insertion after it leaves it as is.
			if (offset <= value)
			{
				value += length;
				location.setDimensionValue(axis, value);
			}

			return true;
		}

		public void visit(Matrix table, ICellVisitor visitor, boolean backwards)
		{
			visitor.visit(table, location, true);
		}

		public String toString()
		{
			return new StringBuilder("CoordinateCalculationRegion [").append(getRange()).append("]").toString();
		}

		public XRange getRange()
		{
			return XRange.cFactory.createImmutable(location, location);
		}

		/**
		 * Note: this provides nothing useful. However we return null to
		 * indicate that we represent a single entry, rather than an entry
		 * which represents a range.
		 */
		public Formula getFormula()
		{
			return null;
		}
	}

	private static class RangeCalculationRange extends Region
	{
		XRange.Mutable	range;
		Formula			formula;

		RangeCalculationRange(XRange range, Formula formula)
		{
			this.range = range.mutableCopy();
			this.formula = formula;
		}

		public boolean subsumes(Region other)
		{
			// A region bound to a formula never covers another, so a new region is skipped only
			// when a formula-free range contains it.
			if (formula != null)
				return false;

			if (other instanceof RangeCalculationRange)
			{
				RangeCalculationRange region = (RangeCalculationRange) other;
				return (range.contains(region.range));
			}
			else
			{
				CoordinateCalculationRange region = (CoordinateCalculationRange) other;
				return (range.contains(region.location));
			}
		}

		boolean updateForCategoryAddition(QInternalMatrix table, int axis)
		{
			range = range.createByAddingDimension(axis, 0, 0);

			return true;
		}

		boolean updateForCategoryDeletion(QInternalMatrix table, int axis)
		{
			range = range.createByRemovingDimension(axis);

			return true;
		}

		boolean updateForItemDeletion(QInternalMatrix table, int axis, int offset, int length)
		{
			int from = range.getMin(axis);
			int to = range.getMax(axis);

			// Example with from 2 and to 5: deleting offset 1 with length 5 spans the whole range,
			// so the region is dropped.
			if (offset <= from && offset + length > to)
			{
				return false;
			}

			// Deleting offset 0 with length 1 lies wholly before the span and gives from 1 and to
			// 4. Deleting offset 3 with length 1 lies inside it, keeping from 2 and shrinking to
			// to 4.
			if (offset + length <= from)
			{
				from -= length;
				to -= length;
			}
			else if (offset < to)
			{
				if (offset < from)
				{
					to -= offset + length - from;
					from = offset;
				}
				else if (offset + length <= to)
				{
					to -= length;
				}
				else
				{
					// A deletion that starts inside the span and runs past its end cuts the span
					// off before offset: offset 4 with length 3 gives to 3.
					to = offset - 1;
				}
			}

			range.setRange(axis, from, to);

			return true;
		}

		boolean updateForItemInsertion(QInternalMatrix table, int axis, int offset, int length)
		{
			int from = range.getMin(axis);
			int to = range.getMax(axis);

			// Example with from 2 and to 5: inserting offset 1 with length 2 shifts the span to 4
			// and 7. Inserting offset 3 with length 2 only widens to to 7. Offset 5 or later
			// leaves the span unchanged.
			if (offset <= from)
			{
				from += length;
				to += length;
			}
			else if (offset < to)
			{
				to += length;
			}

			range.setRange(axis, from, to);

			return true;
		}

		public String toString()
		{
			return new StringBuilder("CalculationRegion [").append(range).append("]").toString(); //$NON-NLS-1$ //$NON-NLS-2$
		}

		public void visit(Matrix table, ICellVisitor visitor, boolean backwards)
		{
			// Only cells inside the table's current full range are visited; a region wholly
			// outside it yields nothing.
			XRange intersection = this.range.intersectionRange(table.getFullRange());
			if (intersection == null)
				return;

			for (XCoordinate location : intersection.iterator(backwards))
			{
				visitor.visit(table, location, false);
			}
		}

		public XRange getRange()
		{
			return range;
		}

		public Formula getFormula()
		{
			return formula;
		}
	}
}
