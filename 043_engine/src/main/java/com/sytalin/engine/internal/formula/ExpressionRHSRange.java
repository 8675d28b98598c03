/*
 * Right-hand range of an Expression that, besides the base range's registrations, listens to the
 * matrix's cell changes. A single cell change outside a batch is mapped through
 * calculateDependants to the affected range and reported to the expression. Changes inside a batch
 * are skipped, and the end of a batch reports the whole left-hand range instead.
 */
package com.sytalin.engine.internal.formula;

import com.sytalin.engine.api.QMatrix;
import com.dornelix.general.core.api.notification.WeakReferenceListener;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.api.region.XRange;

public class ExpressionRHSRange extends AbstractRHSRange
{

	QMatrix.CellListener cellListener;

	@Override
	@SuppressWarnings("synthetic-access")
	protected void createListeners()
	{
		super.createListeners();
		cellListener = new QMatrix.CellListenerAdapter()
		{

			@Override
			public void batchUpdateDidEnd(QMatrix matrix, boolean structureChange)
			{
				getExpression().rangeChanged(getExpression().getLHSRange().getXRange());
			}

			@Override
			public void cellChanged(QMatrix matrix, XCoordinate location)
			{
				if (matrix.isInBatchUpdate())
				{ // this change is part of a bigger change, a batch
					// update
					return;
				}
				else
				{
					// tell the expression that something in its RHS
					// range has changed
					XRange r = calculateDependants(location);
					// A null result means the changed cell has no dependants, so nothing is
					// reported.
					if (r != null)
					{
						getExpression().rangeChanged(r);
					}
				}
			}
		};
	}

	protected Expression getExpression()
	{
		// The cell listener relies on this cast, so the range must belong to an Expression
		// context.
		return (Expression) context;
	}

	@Override
	protected void registerWithNodes(ExpressionContext formula)
	{
		super.registerWithNodes(formula);
		getMatrix().addCellListener(
				WeakReferenceListener.create(cellListener));
	}

	@Override
	protected void unregisterWithNodes(ExpressionContext formula)
	{
		getMatrix().removeCellListener(WeakReferenceListener.create(cellListener));
		super.unregisterWithNodes(formula);
	}

	@Override
	protected void removeReference()
	{}

	@Override
	protected void addReference()
	{}

}
