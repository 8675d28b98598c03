/*
 * An item in a query that reports the column type of the values it yields.
 */
package com.dornelix.columnstore.api;

public interface XQueryField 
{
	public ColumnType getType();
}
