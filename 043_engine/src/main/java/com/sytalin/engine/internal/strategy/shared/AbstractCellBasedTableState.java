/*
 * Extends the table state with a lazily filled per-cell cache of the formula that calculates each
 * cell, and with walks over its late calculators and dirty regions. setup allocates the cache only
 * when the matrix has formulas, so a table without formulas answers null without any lookup.
 * teardown drops the cache.
 */
package com.sytalin.engine.internal.strategy.shared;

import com.sytalin.engine.internal.formula.ExpressionContext;
import com.sytalin.engine.internal.formula.Formula;
import com.dornelix.general.core.api.collection.SubxIterator;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.iapi.array.XSparseObjectArray;
import com.dornelix.general.core.iapi.collection.ListIterator;

public abstract class AbstractCellBasedTableState extends AbstractTableState
{
	/**
	 * Sentinel stored for cells whose lookup found no formula, so an empty slot still means the
	 * cell has not been looked up yet.
	 */
	private static final Formula cNoCalculator = new Formula();

	private XSparseObjectArray<Formula> calculators;

	protected void visitLateCalculators(ICellVisitor visitor, boolean backwards)
	{
		ListIterator<Formula> iterator = new ListIterator<Formula>(lateCalculators, backwards);
		while (iterator.hasNext())
		{
			ExpressionContext formula = (ExpressionContext) iterator.next();
			for (SubxIterator<XCoordinate> cellIterator = formula.getIterator(backwards); cellIterator.hasNext();)
			{
				visitor.visit(table, cellIterator.next(), false);
			}
		}
	}

	public void visitDirtyRegions(ICellVisitor visitor, boolean backwards)
	{
		for (iterator.reset(dirtyRegions, backwards); iterator.hasNext();)
		{
			Region range = iterator.next();
			range.visit(table, visitor, backwards);
		}
	}

	public Formula getCalculator(XCoordinate location)
	{
		if (table._getFormulae().size() == 0)
			return null;

		int offset = location.linearizedIndexIn(table.getSize());
		return getCalculator(offset, location);
	}

	public void teardown()
	{
		this.calculators = null;
	}

	public void setup()
	{
		if (table._getFormulae().size() > 0)
			calculators = XSparseObjectArray.cFactory.create(table.getCellCount());
		else
			calculators = null;
	}

	public Formula getCalculator(int offset, XCoordinate location)
	{
		if (calculators == null)
			return null;

		Formula calculator = calculators.get(offset);
		if (calculator == null)
		{
			//
			// Cells without a formula are cached as "no formula" so that
			// they aren't searched again
			//
			if (location == null)
				location = XCoordinate.cFactory.createImmutable(offset, table.getSize());

			calculator = table.calculator(location);
			if (calculator == null)
				calculator = cNoCalculator;

			calculators.set(offset, calculator);
		}

		// The sentinel never leaves this method; callers see null.
		if (calculator == cNoCalculator)
			calculator = null;

		return calculator;
	}
}
