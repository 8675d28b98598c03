package com.sytalin.aggregation.core.internal.sql;

import com.sytalin.aggregation.core.api.IAggregationRowField;
import com.sytalin.aggregation.core.api.sql.XSQLAggregationTable;
import com.sytalin.aggregation.core.api.sql.XSQLField;
import com.sytalin.aggregation.core.internal.AbstractAggregationField;
import com.dornelix.general.data.core.api.DataType;

/**
 * A column of an SQL table.
 */
public class SQLField extends AbstractAggregationField implements XSQLField
{
	/**
	 * The single-column key of its table.
	 */
	public static class Key extends SQLField implements IAggregationRowField
	{
		private Key()
		{
		}

		Key( final SQLTable table, final String name, final DataType type )
		{
			super( table, name, type );
		}
	}

	protected SQLField()
	{
	}

	SQLField( final SQLTable table, final String name, final DataType type )
	{
		super( table, name, type );
	}

	@Override
	public XSQLAggregationTable getTable()
	{
		return (XSQLAggregationTable) table;
	}

	/**
	 * @return the SQL of the field's value: the column, named with its table
	 */
	String getExpression()
	{
		return ( (SQLTable) table ).getQualifiedName() + "." + ( (SQLTable) table ).getDataSource().quote( name );
	}
}
