package com.dornelix.jdbc.core.iapi.meta;

import java.util.List;

/**
 * An index of a table: its name, its columns in index order and whether it is unique.
 */
public class DatabaseIndex
{
	private final String name;
	private final List<DatabaseColumn> columns;
	private final boolean unique;

	public DatabaseIndex( final String name, final List<DatabaseColumn> columns, final boolean unique )
	{
		this.name = name;
		this.columns = columns;
		this.unique = unique;
	}

	public String getName()
	{
		return name;
	}

	public List<DatabaseColumn> getColumns()
	{
		return columns;
	}

	public boolean isUnique()
	{
		return unique;
	}
}
