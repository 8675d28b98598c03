/*
 * A calculated field of a table: its SQL expression is checked by the database, which also gives
 * its type.
 */
package com.sytalin.aggregation.core.internal.sql;

import com.sytalin.aggregation.core.api.sql.XSQLCustomField;
import com.dornelix.general.data.core.api.DataType;

import java.sql.SQLException;

/**
 * A field calculated by an SQL expression; its type is the one the database gives the expression.
 */
public class SQLCustomField extends SQLField implements XSQLCustomField
{
	private String rawSQL;

	private SQLCustomField()
	{
	}

	SQLCustomField( final SQLTable table, final String name, final String rawSQL, final DataType type )
	{
		super( table, name, type );
		this.rawSQL = rawSQL;
	}

	public String getRawSQL()
	{
		return rawSQL;
	}

	public void setRawSQL( final String sql ) throws SQLException
	{
		// If the check throws, neither the type nor the expression changes. A new expression
		// changes the values, so the source reports a data change, while a new name only changes
		// the table.
		type = ( (SQLTable) table ).checkExpression( sql );
		rawSQL = sql;
		( (SQLTable) table ).fireTableChanged();
		( (SQLTable) table ).getDataSource().dataChanged();
	}

	public void setName( final String name )
	{
		this.name = name;
		( (SQLTable) table ).fireTableChanged();
	}

	@Override
	String getExpression()
	{
		// The parentheses keep the expression one operand, for example a + b in a comparison.
		return "(" + rawSQL + ")";
	}
}
