/*
 * Iterates the cells of a projection range with one step of lookahead. hasNext and next both call
 * primeNext, which computes a position only while primed is false, and next clears primed when it
 * hands out a cell. One subclass walks the rectangle between its upper-left and lower-right
 * corners in row or column order. The other walks the coordinates of a node range. Both skip
 * collapsed cells, the rectangle walk only when its selection asks for it. remove always throws.
 */
package com.sytalin.core.iapi.view.spreadsheet;

import com.sytalin.core.api.grid.RowColumn;
import com.sytalin.core.api.grid.range.QFullProjectionRange;
import com.sytalin.core.internal.view.spreadsheet.CellProjectionCellSelection;
import com.sytalin.engine.iapi.QInternalCell;
import com.dornelix.general.core.api.collection.SubxIterator;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.api.region.XIndexMap;

import java.util.Iterator;
import java.util.NoSuchElementException;

public abstract class CellIterator implements SubxIterator<QInternalCell>
{
	public CellIterator(QInternalFullProjectionRange selection)
	{
		this.selection = selection;
	}

	public boolean hasNext()
	{
		primeNext();
		if (next != null)
		{
			return true;
		}
		return false;
	}

	/**
	 * True while next holds a computed answer, including null at the end; only next() clears it.
	 */
	boolean primed;

	protected abstract void primeNext();

	public QInternalCell next()
	{
		// Primes too, so calling next without hasNext still works.
		primeNext();
		if (next != null)
		{
			primed = false;
			return next;
		}
		throw new NoSuchElementException("No next");
	}

	public QInternalCell nextCell()
	{
		return next();
	}

	/**
	 * Convenience method to make working with iterator easier.
	 * @return this object.
	 */
	public Iterator<QInternalCell> iterator()
	{
		// Returns this same object, so a for-each over it can run only once.
		return this;
	}

	public void remove()
	{
		throw new RuntimeException("Remove not supported");
	}

	protected QInternalFullProjectionRange selection;
	protected QInternalCell next;

	public static class CellSelectionIterator extends CellIterator
	{
		public CellSelectionIterator(QInternalFullProjectionCellRange selection)
		{
			this(selection, QFullProjectionRange.IterationDirection.cLeftToRight);
		}

		public CellSelectionIterator(QInternalFullProjectionCellRange selection, QFullProjectionRange.IterationDirection direction)
		{
			super(selection);
			this.direction = direction;
			ul = selection.getUpperLeft();
			lr = selection.getLowerRight();
		}

		@Override
		protected void primeNext()
		{
			if (!primed)
			{
				primed = true;
				// A new scratch cell is created on each prime and passed to getCellAt.
				QInternalCell scratch = QInternalCell.cFactory.create();
				// Keeps advancing past collapsed cells, but only when the selection's
				// ignoreCollapsed is set. The selection must be a CellProjectionCellSelection or
				// the cast fails.
				do
				{
					if (!nextIndex())
					{
						// At the end primed stays true with next null, so later calls keep
						// reporting no element.
						nextRowColumn = null;
						next = null;
						return;
					}
				}
				while (((CellProjectionCellSelection) selection).isIgnoreCollapsed() && selection.getProjection().isCellCollapsed(nextRowColumn.row, nextRowColumn.column));
				next = selection.getProjection().getCellAt(nextRowColumn.row, nextRowColumn.column, scratch);
			}
		}

		/**
		 * The first call starts at a clone of ul. Left to right moves across columns and wraps to
		 * ul.column on the next row; the other direction moves down rows and wraps to ul.row in
		 * the next column. For ul (0,0) and lr (1,1) left to right: (0,0), (0,1), (1,0), (1,1),
		 * then false.
		 */
		private boolean nextIndex()
		{
			if (nextRowColumn == null)
			{
				nextRowColumn = ul.clone();
			}
			else
			{
				if (direction == QFullProjectionRange.IterationDirection.cLeftToRight)
				{
					if (nextRowColumn.column >= lr.column)
					{
						if (nextRowColumn.row >= lr.row) return false;
						nextRowColumn.row++;
						nextRowColumn.column = ul.column;
					}
					else
					{
						nextRowColumn.column++;
					}
				}
				else
				{
					if (nextRowColumn.row >= lr.row)
					{
						if (nextRowColumn.column >= lr.column) return false;
						nextRowColumn.column++;
						nextRowColumn.row = ul.row;
					}
					else
					{
						nextRowColumn.row++;
					}
				}
			}
			return true;
		}

		protected RowColumn nextRowColumn;
		protected QFullProjectionRange.IterationDirection direction;
		protected RowColumn ul;
		protected RowColumn lr;
	}

	public static class NodeSelectionCellIterator extends CellIterator
	{
		public NodeSelectionCellIterator(QInternalFullProjectionNodeRange selection)
		{
			this(selection, null);
		}

		public NodeSelectionCellIterator(QInternalFullProjectionNodeRange selection, XIndexMap order)
		{
			super(selection);
			if (order != null)
			{
				iterator = selection.getRange().iterator(order);
			}
			else
			{
				iterator = selection.getRange().iterator();
			}
		}

		/**
		 * Reused for every lookup instead of allocating a new RowColumn each time.
		 */
		private RowColumn scratchRC = new RowColumn(0, 0);

		protected void primeNext()
		{
			if (!primed)
			{
				primed = true;
				while (true)
				{
					if (!iterator.hasNext())
					{
						next = null;
						return;
					}
					XCoordinate nextCoordinate = iterator.next();
					RowColumn rc = selection.getProjection().getCellForLocation(nextCoordinate, scratchRC);
					// Collapsed cells are always skipped here; there is no ignoreCollapsed check.
					if (selection.getProjection().isCellCollapsed(rc.row, rc.column))
					{
						continue;
					}
					next = selection.getProjection().getMatrix().getCell(nextCoordinate);
					break;
				}
			}
		}

		SubxIterator<XCoordinate> iterator;
	}

}
