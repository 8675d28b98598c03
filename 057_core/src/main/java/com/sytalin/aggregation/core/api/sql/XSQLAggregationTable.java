package com.sytalin.aggregation.core.api.sql;

import com.sytalin.aggregation.core.api.IAggregationTable;

import java.sql.SQLException;
import java.util.List;

/**
 * A table of an SQL source: its columns, the calculated fields added to it and the tables joined to
 * it.
 */
public interface XSQLAggregationTable extends IAggregationTable
{
	public String getName();

	public List<? extends XSQLAggregationJoinTable> getJoinedTables();

	public boolean canAddCalculatedField();

	/**
	 * Adds a field calculated by an SQL expression over the table's columns.
	 *
	 * @throws SQLException when the database refuses the expression or the name is taken
	 */
	public XSQLCustomField addCalculatedField( String name, String sql ) throws SQLException;

	/**
	 * @return whether the field is a calculated field of this table, which can be removed
	 */
	public boolean canRemoveField( XSQLField field );

	public void removeField( XSQLField field );

	public boolean canAddJoin();

	/**
	 * Joins another table of the schema: its rows where its column equals this table's column.
	 */
	public XSQLAggregationJoinTable join( String parentColumn, String childTable, String childColumn );

	public boolean canRemoveJoin( XSQLAggregationJoinTable table );

	public void removeJoin( XSQLAggregationJoinTable table );
}
