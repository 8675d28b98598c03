package com.sytalin.aggregation.core.api;

/**
 * A node of an aggregated data source (the source itself, a table, a field) that knows its source.
 */
public interface IHasSource
{
	public IAggregatedDataSource getSource();
}
