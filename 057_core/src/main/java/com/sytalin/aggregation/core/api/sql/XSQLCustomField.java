package com.sytalin.aggregation.core.api.sql;

import com.sytalin.aggregation.core.internal.sql.SQLTable;

import java.sql.SQLException;

/**
 * A field calculated by an SQL expression over the columns of its table.
 */
public interface XSQLCustomField extends XSQLField
{
	public static class Util
	{
		/**
		 * Checks the expression against the table's database.
		 *
		 * @throws SQLException with the database's reason when it refuses the expression
		 */
		public static void parseSQL( final String sql, final XSQLAggregationTable table ) throws SQLException
		{
			( (SQLTable) table ).checkExpression( sql );
		}
	}

	public String getRawSQL();

	/**
	 * @throws SQLException when the database refuses the expression
	 */
	public void setRawSQL( String sql ) throws SQLException;

	public void setName( String name );
}
