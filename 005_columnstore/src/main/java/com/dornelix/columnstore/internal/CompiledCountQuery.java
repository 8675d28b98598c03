package com.dornelix.columnstore.internal;

/**
 * The simple SAM interface that gets called during a count query.
 * 
 */
public interface CompiledCountQuery
{
	/**
	 * Run the filter query over a single table or table split - the result is the number of rows that pass the filter.
	 */
	int run(Table table);
}
