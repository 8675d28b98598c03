package com.lanratia.helper.ui.api.lookup;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 
 * This class implements the listener registering capability of {@link LookupComponentModel}. To
 * create a LookupComponentModel create a sub-class of this and implement the
 * {@link LookupComponentModel} interface.
 * 
 */
public abstract class AbstractLookupComponentModel<ITEM_TYPE>
		implements
		LookupComponentModel<ITEM_TYPE>
{
	/**
	 * Duplicates are allowed: a listener added twice is notified twice, and each remove call takes
	 * out only one occurrence.
	 */
	protected List<LookupComponentModelListener<ITEM_TYPE>> listeners =
			new ArrayList<LookupComponentModelListener<ITEM_TYPE>>();

	@Override
	public void addLookupComponentModelListener(
			LookupComponentModelListener<ITEM_TYPE> listener)
	{
		listeners.add(listener);
	}

	@Override
	public void removeLookupComponentModelListener(
			LookupComponentModelListener<ITEM_TYPE> listener)
	{
		listeners.remove(listener);
	}

	/**
	 * Call this to notify all the {@link LookupComponentModelListener}s that a query has been
	 * completed.
	 * 
	 * @param results The results of the query.
	 * 
	 * @param moreAvailable Whether there were more results for the query than the configured number
	 *            of rows in the dropdown menu.
	 */
	protected void fireQueryCompleted(List<? extends ITEM_TYPE> results,
			boolean moreAvailable)
	{
		// Iterates over a copy so a listener may add or remove listeners, itself included, during
		// the callback without a ConcurrentModificationException.
		List<LookupComponentModelListener<ITEM_TYPE>> listenersCopy =
				new LinkedList<LookupComponentModelListener<ITEM_TYPE>>(
						listeners);

		for (LookupComponentModelListener<ITEM_TYPE> listener : listenersCopy)
		{
			listener.queryCompleted(this, results, moreAvailable);
		}
	}

	/** Call this to notify all the listeners that the value has changed. */
	protected void fireValuesChanged()
	{
		// Copied for the same reason as in fireQueryCompleted.
		List<LookupComponentModelListener<ITEM_TYPE>> listenersCopy =
				new LinkedList<LookupComponentModelListener<ITEM_TYPE>>(
						listeners);

		for (LookupComponentModelListener<ITEM_TYPE> listener : listenersCopy)
		{
			listener.valuesChanged(this);
		}
	}

	public void dispose()
	{
		// After this no listener is notified until new ones are added; the list itself stays
		// usable.
		if (listeners != null)
		{
			listeners.clear();
		}
	}
}
