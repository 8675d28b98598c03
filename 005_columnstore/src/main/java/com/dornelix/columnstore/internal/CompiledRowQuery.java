package com.dornelix.columnstore.internal;

import com.dornelix.columnstore.api.query.XQueryResults;

/**
 * Counterpart of CompiledCountQuery that returns the passing rows instead of their number.
 */
public interface CompiledRowQuery
{
	/**
	 * Run the filter query over a single table or table split - the result holds the rows that pass the filter.
	 */
	XQueryResults run(Table table);
}
