/*
 * Keeps a deduplicated list of column cursors and moves them in lockstep. rewind resets each one,
 * and next advances each in order, returning false at the first one that is exhausted. split cuts
 * every column into pieces and builds one rewound context per piece.
 */
package com.dornelix.columnstore.internal;

import com.dornelix.columnstore.api.column.XColumn;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;

import java.util.List;

public class QueryContext
{
	List<XColumn> columns = CollectionUtilities.createArrayList();

	public XColumn get(int index)
	{
		return columns.get(index);
	}

	public int addColumn(XColumn column)
	{
		int index = columns.indexOf(column);
		if (index < 0)
		{
			index = columns.size();
			columns.add(column);
		}
		return index;
	}

	public void rewind()
	{
		for (int ct = 0, end = columns.size(); ct < end; ct++)
			columns.get(ct).rewind();
	}

	public boolean next()
	{
		for (int ct = 0, end = columns.size(); ct < end; ct++)
		{
			if (!columns.get(ct).next())
				return false;
		}
		return true;
	}

	public int getRowCount()
	{
		// Reads the first column's size, so at least one column must have been added.
		return columns.get(0).getSize();
	}

	public XColumn[] getColumns()
	{
		return columns.toArray(new XColumn[columns.size()]);
	}

	public QueryContext[] split(int pieces)
	{
		if (pieces <= 1)
			return new QueryContext[]
			{ this };
		List<XColumn[]> splits = CollectionUtilities.createArrayList();
		for (XColumn column : columns)
			splits.add(column.split(pieces));
		// The number of contexts comes from the first column's split. A pieces value of 1 or less
		// returns this context itself.
		QueryContext[] contexts = new QueryContext[splits.get(0).length];
		for (int ct = 0; ct < contexts.length; ct++)
		{
			contexts[ct] = new QueryContext();
			for (XColumn[] splitColumns : splits)
			{
				splitColumns[ct].rewind();
				contexts[ct].addColumn(splitColumns[ct]);
			}
		}
		return contexts;
	}
}
