package com.dornelix.columnstore.internal.query;

import com.dornelix.columnstore.api.ColumnType;
import com.dornelix.columnstore.api.SimpleDate;
import com.dornelix.columnstore.api.query.XConstant;
import com.dornelix.columnstore.internal.GroupingGenerator;
import com.dornelix.columnstore.internal.QualifierGenerator;
import com.dornelix.columnstore.internal.query.scalar.ScalarExpression;

/**
 * A literal: Integer, Double, String, SimpleDate or Boolean. A null value is a null String. In
 * generated code numbers and booleans are written in place, strings as literals and dates as static
 * fields. As a grouping it forms a single group holding its value.
 */
public class Constant<T> extends ScalarExpression implements XConstant<T>
{
	private final T value;
	private final ColumnType type;

	public Constant( final T value )
	{
		this.value = value;
		this.type = value == null ? ColumnType.String : ColumnType.findByObjectClass( value.getClass() );
		if( type == null )
			throw new IllegalArgumentException( "Unsupported constant: " + value.getClass().getName() );
	}

	public T getValue()
	{
		return value;
	}

	public ColumnType getType()
	{
		return type;
	}

	public int getCardinality()
	{
		return 1;
	}

	public Object getMin()
	{
		return value;
	}

	public Object getMax()
	{
		return value;
	}

	@Override
	public boolean hasAggregation()
	{
		return false;
	}

	@Override
	protected String _getExpressionJava( final QualifierGenerator generator, final boolean aggregationAllowed )
	{
		if( value == null )
			return "((java.lang.String)null)";
		switch( type )
		{
			case Integer:
				return "(" + value + ")";
			case Double:
			{
				final double d = ( (Double)value ).doubleValue();
				if( Double.isNaN( d ) )
					return "java.lang.Double.NaN";
				if( Double.isInfinite( d ) )
					return d > 0 ? "java.lang.Double.POSITIVE_INFINITY" : "java.lang.Double.NEGATIVE_INFINITY";
				return "(" + d + ")";
			}
			case Boolean:
				return ( (Boolean)value ).booleanValue() ? "java.lang.Boolean.TRUE" : "java.lang.Boolean.FALSE";
			case Date:
				return generator.defineStaticVariable( SimpleDate.class.getName(), SimpleDate.class.getName() + ".create(" + ( (SimpleDate)value ).get() + ")" );
			default:
				return quote( value.toString() );
		}
	}

	/**
	 * A Java string literal; quotes, backslashes and control characters are escaped.
	 */
	private static String quote( final String text )
	{
		final StringBuilder builder = new StringBuilder( "\"" );
		for( int i = 0; i < text.length(); i++ )
		{
			final char c = text.charAt( i );
			if( c == '"' || c == '\\' )
				builder.append( '\\' ).append( c );
			else if( c < ' ' )
				builder.append( String.format( "\\%03o", Integer.valueOf( c ) ) );
			else
				builder.append( c );
		}
		return builder.append( '"' ).toString();
	}

	/**
	 * The single group has key 0 and maps back to the value.
	 */
	@Override
	public void generateGrouping( final GroupingGenerator generator, final String v, final boolean summarize )
	{
		generator.appendGroupingStatement( this, "0", getExpressionJava( generator, false ), summarize, true );
	}

	/**
	 * As query text: strings in single quotes, dates as 'year-month-day', null as NULL.
	 */
	@Override
	public String toString()
	{
		if( value == null )
			return "NULL";
		if( type == ColumnType.String || type == ColumnType.Date )
			return "'" + value.toString().replace( "'", "''" ) + "'";
		return value.toString();
	}

	@Override
	public int hashCode()
	{
		return value == null ? 0 : value.hashCode();
	}

	@Override
	public boolean equals( final Object obj )
	{
		if( !( obj instanceof Constant ) )
			return false;
		final Object other = ( (Constant<?>)obj ).value;
		return value == null ? other == null : value.equals( other );
	}
}
