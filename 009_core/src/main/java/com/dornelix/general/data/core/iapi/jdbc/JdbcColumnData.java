/*
 * Holds five facts about one result column, fixed at construction, and hands them back unchanged
 * through the XColumnData getters; nothing is computed or checked, so a null name or type passes
 * straight through.
 */
package com.dornelix.general.data.core.iapi.jdbc;

import com.dornelix.general.data.core.api.DataType;
import com.dornelix.general.data.core.api.XColumnData;

/**
 * What a JDBC result says of one of its columns.
 */
public class JdbcColumnData implements XColumnData
{
	private final String name;
	private final DataType dataType;
	private final boolean nullable;
	private final boolean primaryKey;
	private final boolean autoIncrement;

	/**
	 * Three booleans in a row: nullable comes before primaryKey and autoIncrement, so swapped
	 * arguments still compile.
	 */
	public JdbcColumnData( final String name, final DataType dataType, final boolean nullable, final boolean primaryKey, final boolean autoIncrement )
	{
		this.name = name;
		this.dataType = dataType;
		this.nullable = nullable;
		this.primaryKey = primaryKey;
		this.autoIncrement = autoIncrement;
	}

	public String getName()
	{
		return name;
	}

	public DataType getDataType()
	{
		return dataType;
	}

	public boolean isPrimaryKey()
	{
		return primaryKey;
	}

	public boolean isNullable()
	{
		return nullable;
	}

	public boolean isAutoIncrement()
	{
		return autoIncrement;
	}
}
