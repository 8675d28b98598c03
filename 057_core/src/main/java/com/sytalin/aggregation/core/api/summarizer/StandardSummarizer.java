package com.sytalin.aggregation.core.api.summarizer;

import com.sytalin.aggregation.core.api.IAggregationField;
import com.sytalin.aggregation.core.api.Messages;
import com.sytalin.aggregation.core.internal.Values;
import com.dornelix.general.data.core.api.DataType;

import java.util.List;

/**
 * The summaries of one field: sum, count, average, minimum, maximum, or the value all the rows
 * share. As in SQL, rows with no value are left out, and a group with no values sums up to none
 * (a count of 0).
 */
public class StandardSummarizer extends AbstractSummarizer
{
	public static enum Kind
	{
		Sum,
		Count,
		Average,
		Minimum,
		Maximum,
		Value;

		@Override
		public String toString()
		{
			return Messages.getString( "StandardSummarizer_" + name() );
		}
	}

	private Kind kind;

	private StandardSummarizer()
	{
	}

	public StandardSummarizer( final Kind kind )
	{
		this.kind = kind;
	}

	public String getName()
	{
		return kind.toString();
	}

	/**
	 * Count gives whole numbers, Average fractions, Sum whole numbers for whole-number fields (a
	 * fraction when the total does not fit a whole number), the others the field's own type.
	 */
	public DataType getResultType( final IAggregationField field )
	{
		switch( kind )
		{
			case Count:
				return DataType.Integer;
			case Average:
				return DataType.Double;
			case Sum:
				return field.getType() == DataType.Integer ? DataType.Integer : DataType.Double;
			default:
				return field.getType();
		}
	}

	public Object summarize( final List<Object[]> rows )
	{
		int count = 0;
		double sum = 0;
		boolean integral = true;
		Object chosen = null;
		boolean shared = true;
		for( final Object[] row : rows )
		{
			final Object value = row[ 0 ];
			if( value == null )
				continue;
			count++;
			if( value instanceof Number )
			{
				sum += ( (Number) value ).doubleValue();
				integral &= value instanceof Integer;
			}
			if( chosen == null )
				chosen = value;
			else if( kind == Kind.Minimum && Values.compare( value, chosen ) < 0 || kind == Kind.Maximum && Values.compare( value, chosen ) > 0 )
				chosen = value;
			else if( kind == Kind.Value && Values.compare( value, chosen ) != 0 )
				shared = false;
		}
		switch( kind )
		{
			case Count:
				return count;
			case Sum:
				return count == 0 ? null : integral && sum >= Integer.MIN_VALUE && sum <= Integer.MAX_VALUE ? (Object) (int) sum : (Object) sum;
			case Average:
				return count == 0 ? null : sum / count;
			case Value:
				return shared ? chosen : null;
			default:
				return chosen;
		}
	}
}
