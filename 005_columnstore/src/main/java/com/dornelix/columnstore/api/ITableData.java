/*
 * Row-by-row source of typed data: callers learn column names and types by index, move with
 * nextRecord, and read each field through isNull or a typed getter.
 */
package com.dornelix.columnstore.api;

public interface ITableData 
{
	public int getColumnCount();
	public int getRowCount();
	public String getColumnName(int index);
	public ColumnType getColumnType(int index);
	public boolean nextRecord();
	public boolean isNull(int index);
	public int getIntValue(int index);
	public double getDoubleValue(int index);
	public String getStringValue(int index);
	public SimpleDate getDateValue(int index);
}
