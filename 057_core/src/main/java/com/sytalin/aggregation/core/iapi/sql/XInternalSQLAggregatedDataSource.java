package com.sytalin.aggregation.core.iapi.sql;

import com.sytalin.aggregation.core.api.sql.XSQLAggregatedDataSource;
import com.dornelix.jdbc.core.iapi.meta.DatabaseSchema;

import java.sql.SQLException;

/**
 * An SQL source as the program's own code sees it.
 */
public interface XInternalSQLAggregatedDataSource extends XSQLAggregatedDataSource
{
	/**
	 * @return the meta data of the source's schema, read through its connection
	 */
	public DatabaseSchema getDatabaseSchema() throws SQLException;
}
