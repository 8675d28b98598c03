/*
 * Lets numeric columns of any width be read the same way, as double values.
 */
package com.dornelix.columnstore.api.column;

public interface XNumericColumn extends XColumn
{
	public double getDouble();
}
