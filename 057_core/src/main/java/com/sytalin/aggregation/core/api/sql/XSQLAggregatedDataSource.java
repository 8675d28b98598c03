package com.sytalin.aggregation.core.api.sql;

import com.sytalin.aggregation.core.api.IAggregatedDataSource;
import com.sytalin.aggregation.core.internal.sql.SQLAggregatedDataSource;
import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.data.core.api.IJDBCDataSource;

import java.util.List;

/**
 * Tables of a database reached through a JDBC URL, all in one schema. Queries are generated as SQL,
 * with the values of the qualifier passed as parameters.
 */
public interface XSQLAggregatedDataSource extends IAggregatedDataSource, IJDBCDataSource
{
	public static class Factory
	{
		public XSQLAggregatedDataSource create()
		{
			return new SQLAggregatedDataSource();
		}
	}

	public static final Factory cFactory = new Factory();

	/**
	 * Told when a table's fields or joins change.
	 */
	public static interface Listener extends IListener
	{
		public void dataSourceTableChanged( XSQLAggregatedDataSource sender, XSQLAggregationTable table );
	}

	public static class ListenerAdapter implements Listener
	{
		public void dataSourceTableChanged( final XSQLAggregatedDataSource sender, final XSQLAggregationTable table )
		{
		}
	}

	/**
	 * @return the schema of the tables, or null for the database's unnamed one
	 */
	public String getSchema();

	public void setSchema( String schema );

	public List<String> getTableNames();

	/**
	 * Adds a table of the schema, unless the source has it already.
	 */
	public void addTable( String name );

	public void removeTable( String name );
}
