/*
 * Walks the cells that need calculation for a cell-based strategy, handing each to an
 * ICellVisitor, and sets up or tears down the per-matrix table states. When allDirty is set, every
 * formula cell of every matrix is visited; otherwise only each state's dirty regions are. In both
 * walks the late calculators come last in forward order and first in backward order, so a backward
 * walk mirrors a forward one.
 */
package com.sytalin.engine.internal.strategy.shared;

import com.sytalin.engine.internal.formula.ExpressionContext;
import com.sytalin.engine.internal.formula.Formula;
import com.sytalin.engine.internal.matrix.Matrix;
import com.dornelix.general.core.api.collection.SubxIterator;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.iapi.collection.ListIterator;

import java.util.List;

public abstract class AbstractCellBasedCalculator extends AbstractCalculator
{
	public AbstractCellBasedCalculator()
	{
	}

	public void visitDirtyRegions(ICellVisitor visitor, boolean backwards)
	{
		// allDirty replaces the region walk with a walk over every formula's cells, since no
		// regions are recorded while it is set.
		if (allDirty)
		{
			visitAllCalculatedCells(visitor, backwards);
			return;
		}

		ListIterator<Matrix> tableIterator = new ListIterator<Matrix>();
		if (backwards)
		{
			for (tableIterator.reset(model.getMatrices(true), backwards); tableIterator.hasNext();)
			{
				Matrix table = tableIterator.next();
				AbstractCellBasedTableState state = getAbstractTableState(table);
				state.visitLateCalculators(visitor, backwards);
			}
		}

		// Tables are visited in list order, reversed when walking backwards, and each state visits
		// its dirty regions in the same direction.
		tableIterator.reset(model.getMatrices(true), backwards);
		for (; tableIterator.hasNext();)
		{
			Matrix table = tableIterator.next();
			AbstractCellBasedTableState state = getAbstractTableState(table);
			state.visitDirtyRegions(visitor, backwards);
		}

		if (!backwards)
		{
			for (tableIterator.reset(model.getMatrices(true), backwards); tableIterator.hasNext();)
			{
				Matrix table = tableIterator.next();
				AbstractCellBasedTableState state = getAbstractTableState(table);
				state.visitLateCalculators(visitor, backwards);
			}
		}
	}

	protected void visitAllCalculatedCells(ICellVisitor visitor, boolean backwards)
	{
		ListIterator<Matrix> tableIterator = new ListIterator<Matrix>();
		ListIterator<Formula> formulaIterator = new ListIterator<Formula>();

		if (backwards)
		{
			for (tableIterator.reset(model.getMatrices(true), backwards); tableIterator.hasNext();)
			{
				Matrix table = tableIterator.next();
				AbstractCellBasedTableState state = getAbstractTableState(table);
				state.visitLateCalculators(visitor, backwards);
			}
		}

		for (tableIterator.reset(model.getMatrices(true), backwards); tableIterator.hasNext();)
		{
			Matrix table = tableIterator.next();

			List<Formula> formulae = table._getFormulae();
			for (formulaIterator.reset(formulae, backwards); formulaIterator.hasNext();)
			{
				// Each formula is cast to ExpressionContext to get its cell iterator; its cells
				// are passed with dirty false, as range regions do.
				ExpressionContext formula = (ExpressionContext) formulaIterator.next();

				for (SubxIterator<XCoordinate> iterator = formula.getIterator(backwards); iterator.hasNext();)
				{
					visitor.visit(table, iterator.next(), false);
				}
			}
		}

		if (!backwards)
		{
			for (tableIterator.reset(model.getMatrices(true), backwards); tableIterator.hasNext();)
			{
				Matrix table = tableIterator.next();
				AbstractCellBasedTableState state = getAbstractTableState(table);
				state.visitLateCalculators(visitor, backwards);
			}
		}
	}

	protected void setup()
	{
		List<Matrix> tables = model.getMatrices(true);
		for (int ct = 0, end = tables.size(); ct < end; ct++)
		{
			Matrix table = tables.get(ct);

			// Every matrix must already carry a state here; only reset allows a missing one.
			AbstractTableState state = (AbstractTableState) table.getCalculatorState();
			state.setup();
		}
	}

	protected void reset()
	{
		List<Matrix> tables = model.getMatrices(true);
		for (int ct = 0, end = tables.size(); ct < end; ct++)
		{
			Matrix table = tables.get(ct);
			AbstractTableState tableState = (AbstractTableState) table.getCalculatorState();

			if (tableState != null)
				tableState.teardown();
		}
	}

	/**
	 * Narrows the stored state, so every matrix must carry a cell-based state while this
	 * calculator is in use.
	 */
	public AbstractCellBasedTableState getAbstractTableState(Matrix table)
	{
		return (AbstractCellBasedTableState) super.getAbstractTableState(table);
	}
}
