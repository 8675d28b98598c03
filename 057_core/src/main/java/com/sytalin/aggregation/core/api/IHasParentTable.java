package com.sytalin.aggregation.core.api;

/**
 * A table reached from another one, such as a table joined to its parent.
 */
public interface IHasParentTable
{
	public IAggregationTable getParentTable();
}
