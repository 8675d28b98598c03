package com.sytalin.aggregation.core.api.sql;

import com.sytalin.aggregation.core.api.IAggregationField;

/**
 * A column, or calculated field, of an SQL table.
 */
public interface XSQLField extends IAggregationField
{
	public XSQLAggregationTable getTable();
}
