/*
 * Left-hand range for a plain expression: any request to dirty the whole range or part of it makes
 * the context recalculate, clearing cells does nothing, and no axis is constrained. setExpression
 * replaces the context.
 */
package com.sytalin.engine.internal.formula;

import com.sytalin.engine.api.QExpressionLHSRange;
import com.sytalin.engine.internal.category.Category;
import com.sytalin.engine.internal.category.Item;
import com.dornelix.general.core.api.region.XRange;

public class ExpressionLHSRange extends AbstractLHSRange implements QExpressionLHSRange
{

	@Override
	protected void dirtyAll()
	{
		context.recalculate();
	}

	@Override
	protected void clearAll()
	{}

	@Override
	protected void clearCellsBetween(int axis, int from1, int from2)
	{}

	public String getSkipFor(XRange r)
	{
		// No skip is reported for any range.
		return null;
	}

	@Override
	public void dirtyBetween(Item first, Item last)
	{
		context.recalculate();
	}

	@Override
	public void dirtyBetween(Category cat, int firstItemIx, int lastItemIx)
	{
		context.recalculate();
	}

	@Override
	protected boolean constrainAxis(int axis)
	{
		return false;
	}

	public void setExpression(Expression newContext)
	{
		context = newContext;
	}

}
