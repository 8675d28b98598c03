package com.dornelix.general.data.core.api;

/**
 * Meta data about a data column from a data source.
 */
public interface XColumnData {

	/**
	 * Gets the name of the column represented.
	 * 
	 * @return Column name
	 */
	public String getName();
	
	/**
	 * Gets the type of the column's data values.
	 * 
	 * @return Type of data values for the column
	 */
	public DataType getDataType();
	
	/**
	 * Gets whether the column is part of the primary key of the source data.
	 * 
	 * @return Whether the column is part of the primary key
	 */
	public boolean isPrimaryKey();
	
	/**
	 * Gets whether the column can contain null values.
	 * 
	 * @return Whether the column can be null
	 */
	public boolean isNullable();
	
	/**
	 * Gets whether the column is automatically numbered.
	 * 
	 * @return Whether the numbering is automatic
	 */
	public boolean isAutoIncrement();
}
