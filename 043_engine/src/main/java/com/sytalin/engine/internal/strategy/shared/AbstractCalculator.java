/*
 * Base of calculators that attach a table state to every matrix of a model and record dirty
 * regions there. setModel first deactivates each matrix of the old model and removes the listener,
 * then activates each matrix of the new one. The listener then activates matrices as they are
 * added and deactivates them after removal. Dirty calls add regions to a matrix's state unless
 * allDirty is set; that flag makes isDirty true without looking at any state, and clean resets it
 * and clears every state.
 */
package com.sytalin.engine.internal.strategy.shared;

import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QModel;
import com.sytalin.engine.iapi.QInternalModel;
import com.sytalin.engine.internal.calculation.ICalculator;
import com.sytalin.engine.internal.formula.Formula;
import com.sytalin.engine.internal.matrix.Matrix;
import com.sytalin.engine.internal.model.Model;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.api.region.XRange;

import java.util.Iterator;
import java.util.List;

public abstract class AbstractCalculator implements ICalculator
{
	protected Model model;

	/**
	 * When true, the whole model counts as dirty and the dirty methods record no regions.
	 */
	protected boolean allDirty;

	public void setModel(Model newModel)
	{
		if (model != null)
		{
			Iterator<Matrix> iterator = model.getMatrices(true).iterator();
			while (iterator.hasNext())
				deactivateTable(iterator.next());

			model.removeListener(listener);
		}

		model = newModel;

		if (model != null)
		{
			Iterator<Matrix> iterator = model.getMatrices(true).iterator();
			while (iterator.hasNext())
				activateTable(iterator.next());

			model.addListener(listener);
		}
	}

	/**
	 * @param table
	 */
	protected void activateTable(Matrix table)
	{
		AbstractTableState state = createTableState();

		// copy any calculator state over that has been set to the table prior
		// to activation
		if (table.getCalculatorState() instanceof AbstractTableState)
		{
			AbstractTableState oldState = (AbstractTableState) table.getCalculatorState();
			// The dirty region list is handed over by reference, not copied; late calculators of
			// the old state are not carried over.
			state.dirtyRegions = oldState.dirtyRegions;
		}

		table.setCalculatorState(state);
	}

	/**
	 * @param table
	 */
	protected void deactivateTable(Matrix table)
	{
	}

	public AbstractTableState getAbstractTableState(Matrix table)
	{
		return (AbstractTableState) table.getCalculatorState();
	}

	protected abstract AbstractTableState createTableState();

	public boolean isDirty()
	{
		if (allDirty)
			return true;

		List<Matrix> tables = model.getMatrices(true);
		for (int ct = 0, end = tables.size(); ct < end; ct++)
		{
			Matrix table = tables.get(ct);
			AbstractTableState state = getAbstractTableState(table);

			if (state.isDirty())
				return true;
		}

		return false;
	}

	public void dirtyAll()
	{
		// clean runs first because it resets allDirty and clears every state, so the flag set
		// after it is the only record left.
		clean();
		allDirty = true;
	}

	public void dirty(Matrix table, XCoordinate location)
	{
		// Nothing is recorded while allDirty is set, or when the table reports no references.
		if (allDirty || !table.hasReferences())
			return;

		getAbstractTableState(table).dirtyCalculationRegion(Region.create(location));
	}

	public void dirty(Matrix table, XRange iteratorSource, Formula formula)
	{
		if (allDirty)
			return;

		getAbstractTableState(table).dirtyCalculationRegion(Region.create(iteratorSource, formula));
	}

	public void clean()
	{
		allDirty = false;

		if (model != null)
		{
			List<Matrix> tables = model.getMatrices(true);
			for (int ct = 0, end = tables.size(); ct < end; ct++)
			{
				Matrix table = tables.get(ct);
				AbstractTableState state = getAbstractTableState(table);
				state.clean();
			}
		}
	}

	protected QInternalModel.Listener listener = new QInternalModel.ListenerAdapter()
	{
		public void matrixDidRemove(QModel sender, QMatrix table)
		{
			AbstractCalculator.this.deactivateTable((Matrix) table);
		}

		public void matrixWillAdd(QModel sender, QMatrix table)
		{
			AbstractCalculator.this.activateTable((Matrix) table);
		}
	};

	public void addLateCalculator(Formula formula)
	{
		getAbstractTableState(formula.getMatrix()).addLateCalculator(formula);
	}
}
