package com.sytalin.aggregation.core.internal.sql;

import com.sytalin.aggregation.core.api.sql.XSQLAggregationJoinTable;
import com.sytalin.aggregation.core.api.sql.XSQLAggregationTable;

/**
 * A table joined to a parent table with a left outer join on a column of each.
 */
public class SQLJoinTable extends SQLTable implements XSQLAggregationJoinTable
{
	private SQLTable parent;
	private String parentColumn;
	private String childColumn;
	private Relationship relationship;

	private SQLJoinTable()
	{
	}

	SQLJoinTable( final SQLTable parent, final String name, final String parentColumn, final String childColumn, final Relationship relationship )
	{
		super( parent.source, name );
		this.parent = parent;
		this.parentColumn = parentColumn;
		this.childColumn = childColumn;
		this.relationship = relationship;
	}

	public XSQLAggregationTable getParentTable()
	{
		return parent;
	}

	public String getParentColumn()
	{
		return parentColumn;
	}

	public String getChildColumn()
	{
		return childColumn;
	}

	public Relationship getRelationship()
	{
		return relationship;
	}

	@Override
	SQLTable getRoot()
	{
		return parent.getRoot();
	}

	/**
	 * @return the join clause that adds this table to its parent's
	 */
	String getJoin()
	{
		return " LEFT OUTER JOIN " + getQualifiedName() + " ON " + parent.getQualifiedName() + "." + source.quote( parentColumn ) + " = " + getQualifiedName() + "." + source.quote( childColumn );
	}
}
