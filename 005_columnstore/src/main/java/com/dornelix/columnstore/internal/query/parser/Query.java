/*
 * Holds a parsed query: the table is fixed at construction, and selection, qualifier, groupings,
 * offset and limit are filled in through package-private setters. Selection and groupings are
 * created on their first add.
 */
package com.dornelix.columnstore.internal.query.parser;

import com.dornelix.columnstore.api.XTable;
import com.dornelix.columnstore.api.query.XExpression;
import com.dornelix.columnstore.api.query.XGrouping;
import com.dornelix.columnstore.api.query.XQuery;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;

import java.util.Collections;
import java.util.List;

public class Query implements XQuery {

	XTable                table;
	List<XExpression>     selection;
	XExpression           qualifier;
	List<XGrouping>       groupings;
	int start;
	int limit;

	public Query(XTable table)
	{this.table = table;}

	@Override
	public XTable getTable() {
		return table;
	}

	/**
	 * Expressions keep their order of addition, and duplicates are kept.
	 */
	void addSelection(XExpression expression)
	{
		if(selection == null)
			selection = CollectionUtilities.createArrayList();

		selection.add(expression);
	}

	/**
	 * Returns null, not an empty list, when nothing was added. Otherwise it returns a read-only
	 * view that still reflects later adds.
	 */
	@Override
	public List<XExpression> getSelection()
	{
		if(selection == null)
			return null;

		return Collections.unmodifiableList(selection);
	}

	void setQualifier(XExpression qualifier)
	{
		this.qualifier = qualifier;
	}

	@Override
	public XExpression getQualifier()
	{
		return qualifier;
	}

	void addGrouping(XGrouping grouping)
	{
		if(groupings == null)
			groupings = CollectionUtilities.createArrayList();

		groupings.add(grouping);
	}

	@Override
	public List<XGrouping> getGroupings()
	{
		if(groupings == null)
			return null;

		return Collections.unmodifiableList(groupings);
	}

	/**
	 * The offset is stored as start, and start and limit stay 0 if never set.
	 */
	void setOffset(int offset)
	{this.start = offset;}

	@Override
	public int getStart()
	{return start;}

	void setLimit(int limit)
	{this.limit = limit;}

	@Override
	public int getLimit()
	{return limit;}

}
