package com.sytalin.aggregation.core.api;

import java.util.List;

/**
 * A table of an aggregated data source.
 */
public interface IAggregationTable extends IHasSource
{
	public String getLabel();

	public List<IAggregationField> getAvailableFields();

	/**
	 * @return the field that tells the rows apart, or null when the table has none
	 */
	public IAggregationField getRowField();
}
