/*
 * Per-matrix calculator state that holds the list of dirty regions and the formulas to run as late
 * calculators. The category and item change callbacks shift every dirty region to the new shape of
 * the matrix and drop those that report they no longer apply. They then call
 * structureOrLogicChanged, an empty hook for subclasses that setTable also calls. setup and
 * teardown are empty hooks as well.
 */
package com.sytalin.engine.internal.strategy.shared;

import com.sytalin.engine.internal.calculation.ICalculatorState;
import com.sytalin.engine.internal.category.Category;
import com.sytalin.engine.internal.formula.Formula;
import com.sytalin.engine.internal.matrix.Matrix;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.iapi.collection.ListIterator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class AbstractTableState implements ICalculatorState
{
	protected Matrix table;

	/**
	 * Not final: activateTable replaces it with the list of a previous state.
	 */
	protected ArrayList<Region> dirtyRegions = new ArrayList<Region>();

	protected final List<Formula> lateCalculators = new ArrayList<Formula>();

	/*--------------------------------------------------------------
	 * Implementation of ICalculatorState
	 *--------------------------------------------------------------*/
	public void setTable(Matrix t)
	{
		table = t;
		structureOrLogicChanged();
	}

	public boolean isDirty()
	{
		if (dirtyRegions.size() > 0)
			return true;

		return false;
	}

	/**
	 * Clean the dirty regions and the late calculators
	 */
	public void clean()
	{
		dirtyRegions.clear();
		lateCalculators.clear();
	}

	/**
	 * Reusable iterator over the dirty regions.
	 */
	protected final ListIterator<Region> iterator = new ListIterator<Region>();

	/**
	 * @param range
	 */
	protected void dirtyCalculationRegion(Region range)
	{
		/*
		 * Skip the new range if an existing dirty region already subsumes it.
		 */
		for (iterator.reset(dirtyRegions, true); iterator.hasNext();)
		{
			// Scanning backwards tests the newest regions first. Only the new region is tested for
			// being covered; existing regions it would cover stay in the list. The shared iterator
			// is also used by visitDirtyRegions, so the two must not run nested on the same state.
			Region source = iterator.next();
			if (source.subsumes(range))
				return;
		}

		dirtyRegions.add(range);
	}

	public void teardown()
	{
	}

	/**
	 * @param formula
	 */
	public void addLateCalculator(Formula formula)
	{
		// Duplicates are found with contains, a linear scan using equals, so each formula is kept
		// once, in first-added order.
		if (!lateCalculators.contains(formula))
			lateCalculators.add(formula);
	}

	public void setup()
	{
	}

	public void structureOrLogicChanged()
	{
	}

	public void categoryWillAdd(Category category, int axis)
	{
		for (Iterator<Region> iterator = dirtyRegions.iterator(); iterator.hasNext();)
		{
			Region range = iterator.next();
			// Removal goes through the iterator so the list can shrink during the loop without a
			// ConcurrentModificationException.
			if (!range.updateForCategoryAddition(table, axis))
				iterator.remove();
		}

		structureOrLogicChanged();
	}

	public void categoryDidRemove(Category category, int axis)
	{
		for (Iterator<Region> iterator = dirtyRegions.iterator(); iterator.hasNext();)
		{
			Region range = iterator.next();
			if (!range.updateForCategoryDeletion(table, axis))
				iterator.remove();
		}

		structureOrLogicChanged();
	}

	public void itemsWillAdd(Category category, int offset, int count)
	{
		// The axis is looked up from the category, so the category must belong to the matrix when
		// this is called.
		int axis = table.getAxisOf(category);

		for (Iterator<Region> iterator = dirtyRegions.iterator(); iterator.hasNext();)
		{
			Region range = iterator.next();

			if (!range.updateForItemInsertion(table, axis, offset, count))
				iterator.remove();
		}

		structureOrLogicChanged();
	}

	public void itemsDidRemove(Category category, int offset, int count)
	{
		int axis = table.getAxisOf(category);

		for (Iterator<Region> iterator = dirtyRegions.iterator(); iterator.hasNext();)
		{
			Region range = iterator.next();

			if (!range.updateForItemDeletion(table, axis, offset, count))
				iterator.remove();
		}

		structureOrLogicChanged();
	}

	/**
	 * @param location
	 */
	public Formula getCalculator(XCoordinate location)
	{
		return table.calculator(location);
	}
}
