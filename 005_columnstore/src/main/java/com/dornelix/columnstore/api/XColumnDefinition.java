/*
 * Links a named, typed column to the table that owns it and to the column object that holds its
 * stored values.
 */
package com.dornelix.columnstore.api;

import com.dornelix.columnstore.api.column.XColumn;

public interface XColumnDefinition 
{
	public abstract XTable getTable();
	public abstract String getName();
	public abstract ColumnType getType();
	public abstract XColumn getData();
}
