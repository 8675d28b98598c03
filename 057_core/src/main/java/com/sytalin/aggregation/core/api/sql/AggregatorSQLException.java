package com.sytalin.aggregation.core.api.sql;

import com.sytalin.aggregation.core.api.AggregatorRuntimeException;
import com.sytalin.aggregation.core.api.IAggregatedDataSource;

import java.sql.SQLException;

/**
 * The database refused a query of an SQL data source; the cause is its SQLException.
 */
public class AggregatorSQLException extends AggregatorRuntimeException
{
	private final transient IAggregatedDataSource dataSource;

	public AggregatorSQLException( final IAggregatedDataSource dataSource, final SQLException cause )
	{
		super( cause );
		this.dataSource = dataSource;
	}

	public IAggregatedDataSource getDataSource()
	{
		return dataSource;
	}
}
