package com.sytalin.aggregation.core.api.sql;

import com.sytalin.aggregation.core.api.IHasParentTable;

/**
 * A table joined to a parent table on a column of each (a left outer join).
 */
public interface XSQLAggregationJoinTable extends XSQLAggregationTable, IHasParentTable
{
	/**
	 * Which side's column is the single-column key of its table.
	 */
	public static enum Relationship
	{
		ParentIsPrimary,
		ChildIsPrimary,
		Unknown
	}

	public XSQLAggregationTable getParentTable();

	public String getParentColumn();

	public String getChildColumn();

	public Relationship getRelationship();
}
