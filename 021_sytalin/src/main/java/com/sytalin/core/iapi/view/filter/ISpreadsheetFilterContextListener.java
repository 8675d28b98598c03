/*
 * Declares callbacks for moves, additions and removals of items and categories along an axis or
 * area. Only the two removal callbacks return a boolean; the rest return nothing.
 */
package com.sytalin.core.iapi.view.filter;

import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QMatrix;

public interface ISpreadsheetFilterContextListener {

	public abstract void itemsDidMove(final int destination, final int source, final int count, final int axis);

	public abstract boolean categoryWillRemove(final int index, final QMatrix area);

	public abstract void categoryDidAdd(final int index, final QMatrix area);

	public abstract boolean itemsWillRemove(final QCategory category, final int index, final int count,
			final QMatrix area);

	public abstract void itemsDidAdd(final QCategory category, final int index, final int count, final QMatrix area);		
}
