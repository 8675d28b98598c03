package com.sytalin.aggregation.core.internal;

import com.sytalin.aggregation.core.api.IQueryResults;
import com.sytalin.aggregation.core.api.ResultField;

import java.util.List;

/**
 * Result rows held in memory, a value for each queried field.
 */
public class QueryResults implements IQueryResults<ResultField>
{
	private final List<ResultField> fields;
	private List<Object[]> rows;
	private int index = -1;

	public QueryResults( final List<ResultField> fields, final List<Object[]> rows )
	{
		this.fields = fields;
		this.rows = rows;
	}

	public boolean nextRow()
	{
		if( index < rows.size() )
			index++;
		return index < rows.size();
	}

	public void rewind()
	{
		index = -1;
	}

	/**
	 * @throws IllegalArgumentException for a field that was not queried
	 */
	public Object getValue( final ResultField field )
	{
		for( int i = 0; i < fields.size(); i++ )
		{
			if( fields.get( i ) == field )
				return rows.get( index )[ i ];
		}
		throw new IllegalArgumentException( "Not a queried field: " + field.getField() );
	}

	public void dispose()
	{
		rows = List.of();
		index = -1;
	}
}
