package com.dornelix.columnstore.internal.query.parser;

import com.dornelix.columnstore.api.ColumnType;
import com.dornelix.columnstore.api.XColumnDefinition;
import com.dornelix.columnstore.api.XTable;
import com.dornelix.columnstore.api.query.InvalidQueryException;
import com.dornelix.columnstore.api.query.XConstant;
import com.dornelix.columnstore.api.query.XExpression;
import com.dornelix.columnstore.api.query.XGrouping;
import com.dornelix.columnstore.api.query.aggregation.XAggregation;
import com.dornelix.columnstore.api.query.scalar.XArithmetic;
import com.dornelix.columnstore.api.query.scalar.XBetween;
import com.dornelix.columnstore.api.query.scalar.XBin;
import com.dornelix.columnstore.api.query.scalar.XColumnReference;
import com.dornelix.columnstore.api.query.scalar.XComparator;
import com.dornelix.columnstore.api.query.scalar.XDate;
import com.dornelix.columnstore.api.query.scalar.XIn;
import com.dornelix.columnstore.api.query.scalar.XIsNull;
import com.dornelix.columnstore.api.query.scalar.XLike;
import com.dornelix.columnstore.api.query.scalar.XLogical;
import com.dornelix.columnstore.api.query.scalar.XNot;
import com.dornelix.columnstore.internal.query.scalar.Conversion;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Recursive-descent parser of the query text, one instance per text:
 * <pre>
 * [SELECT * | item, ... [FROM name]] [[WHERE] condition] [GROUP BY expr, ... [WITH ROLLUP]] [LIMIT n]
 * </pre>
 * Text that does not start with SELECT is a where clause. Conditions use AND, OR, NOT, the
 * comparisons = != &lt;&gt; &lt; &lt;= &gt; &gt;=, IS [NOT] NULL, [NOT] LIKE, [NOT] IN (...),
 * [NOT] BETWEEN .. AND ..; values use + - * /, numbers, 'strings' ('' for a quote), TRUE, FALSE,
 * NULL, column names (in "double quotes" or [brackets] when they hold spaces) and the functions
 * of {@link #function}. A string compared with a date is read as year-month-day. Keywords and
 * names ignore letter case. WITH ROLLUP adds summary rows for every grouping.
 */
public final class SQL
{
	private static final String cSymbols = "(),*+-/=<>!";
	/** Strings, quoted names, numbers, words and symbols. */
	private static final Pattern cToken = Pattern.compile(
			"'(?:[^']|'')*'|\"(?:[^\"]|\"\")*\"|\\[[^\\]]*\\]|(?:\\d+\\.?\\d*|\\.\\d+)(?:[eE][-+]?\\d+)?(?![\\w.])|[\\w.]+|<=|>=|<>|!=|[(),*+/=<>-]",
			Pattern.UNICODE_CHARACTER_CLASS );

	private final XTable table;
	private final String text;
	/** Token texts; quoted ones keep their opening quote character, numbers and words are bare. */
	private final List<String> tokens = new ArrayList<String>();
	private final List<Integer> offsets = new ArrayList<Integer>();
	private int pos;

	private SQL( final XTable table, final String text )
	{
		this.table = table;
		this.text = text;
	}

	public static Query parseString( final XTable table, final String text )
		throws InvalidQueryException
	{
		final SQL parser = new SQL( table, text );
		parser.tokenize();
		try
		{
			return parser.query();
		}
		catch( final IllegalArgumentException e )
		{
			// Thrown by the expression classes for operand types they cannot take (SUM of text, BIN
			// of a date ...).
			throw new InvalidQueryException( e.getMessage(), e );
		}
	}

	private Query query()
		throws InvalidQueryException
	{
		final Query query = new Query( table );
		if( accept( "SELECT" ) )
		{
			if( accept( "*" ) )
				for( final XColumnDefinition column : table.getColumns() )
					query.addSelection( XColumnReference.cFactory.create( column ) );
			else
				do
					query.addSelection( or() );
				while( accept( "," ) );
			// The table is the one given; its name is not checked.
			if( accept( "FROM" ) )
				next();
			if( accept( "WHERE" ) )
				query.setQualifier( or() );
		}
		else if( accept( "WHERE" ) || !atKeyword( "GROUP" ) && !atKeyword( "LIMIT" ) && !atEnd() )
			query.setQualifier( or() );
		if( accept( "GROUP" ) )
		{
			expect( "BY" );
			final List<XExpression> groups = new ArrayList<XExpression>();
			do
				groups.add( sum() );
			while( accept( "," ) );
			final boolean rollup = accept( "WITH" );
			if( rollup )
				expect( "ROLLUP" );
			for( final XExpression group : groups )
				query.addGrouping( XGrouping.cFactory.create( group, rollup ) );
		}
		if( accept( "LIMIT" ) )
		{
			if( !peek().matches( "\\d{1,9}" ) )
				throw error( "LIMIT needs a whole number" );
			query.setLimit( Integer.parseInt( next() ) );
		}
		if( !atEnd() )
			throw error( "Unexpected " + peek() );
		return query;
	}

	private XExpression or()
		throws InvalidQueryException
	{
		final List<XExpression> terms = new ArrayList<XExpression>();
		do
			terms.add( and() );
		while( accept( "OR" ) );
		return terms.size() == 1 ? terms.get( 0 ) : XLogical.cFactory.create( XLogical.Op.Or, terms );
	}

	private XExpression and()
		throws InvalidQueryException
	{
		final List<XExpression> terms = new ArrayList<XExpression>();
		do
			terms.add( not() );
		while( accept( "AND" ) );
		return terms.size() == 1 ? terms.get( 0 ) : XLogical.cFactory.create( XLogical.Op.And, terms );
	}

	private XExpression not()
		throws InvalidQueryException
	{
		if( accept( "NOT" ) )
			return XNot.cFactory.create( not() );
		return predicate();
	}

	private XExpression predicate()
		throws InvalidQueryException
	{
		final XExpression left = sum();
		final XComparator.Comp comp = XComparator.Comp.find( peek() );
		if( comp != null )
		{
			next();
			return XComparator.cFactory.create( left, comp, comparable( left, sum() ) );
		}
		if( accept( "IS" ) )
		{
			final boolean negated = accept( "NOT" );
			expect( "NULL" );
			return negate( negated, XIsNull.cFactory.create( left ) );
		}
		final boolean negated = accept( "NOT" );
		final XExpression result;
		if( accept( "LIKE" ) )
			result = XLike.cFactory.create( left, sum() );
		else if( accept( "IN" ) )
		{
			expect( "(" );
			final List<XExpression> options = new ArrayList<XExpression>();
			do
				options.add( comparable( left, sum() ) );
			while( accept( "," ) );
			expect( ")" );
			result = XIn.cFactory.create( left, options );
		}
		else if( accept( "BETWEEN" ) )
		{
			final XExpression lower = comparable( left, sum() );
			expect( "AND" );
			result = XBetween.cFactory.create( left, lower, comparable( left, sum() ) );
		}
		else if( negated )
			throw error( "LIKE, IN or BETWEEN expected after NOT" );
		else
			return left;
		return negate( negated, result );
	}

	private static XExpression negate( final boolean negated, final XExpression expression )
	{
		return negated ? XNot.cFactory.create( expression ) : expression;
	}

	/**
	 * The value compared with the target: a string turned into a date when the target is a date,
	 * else the value itself if both are numbers or both have the same type.
	 */
	private XExpression comparable( final XExpression target, final XExpression value )
		throws InvalidQueryException
	{
		if( target.getType() == ColumnType.Date && value instanceof XConstant && ( (XConstant<?>)value ).getValue() instanceof String )
		{
			try
			{
				return XConstant.cFactory.create( Conversion.to_date( (String)( (XConstant<?>)value ).getValue() ) );
			}
			catch( final RuntimeException e )
			{
				throw error( "Not a date (year-month-day): " + value );
			}
		}
		if( target.getType() != value.getType() && !( Conversion.isNumeric( target.getType() ) && Conversion.isNumeric( value.getType() ) ) )
			throw error( "Cannot compare " + target + " (" + target.getType() + ") with " + value + " (" + value.getType() + ")" );
		return value;
	}

	private XExpression sum()
		throws InvalidQueryException
	{
		XExpression left = product();
		for( XArithmetic.Op op; ( op = XArithmetic.Op.find( peek() ) ) == XArithmetic.Op.Sum || op == XArithmetic.Op.Difference; )
		{
			next();
			left = XArithmetic.cFactory.create( left, op, product() );
		}
		return left;
	}

	private XExpression product()
		throws InvalidQueryException
	{
		XExpression left = unary();
		for( XArithmetic.Op op; ( op = XArithmetic.Op.find( peek() ) ) == XArithmetic.Op.Product || op == XArithmetic.Op.Quotient; )
		{
			next();
			left = XArithmetic.cFactory.create( left, op, unary() );
		}
		return left;
	}

	/**
	 * A minus before a number makes a negative literal; before anything else, 0 - value.
	 */
	private XExpression unary()
		throws InvalidQueryException
	{
		if( !accept( "-" ) )
			return primary();
		final XExpression value = unary();
		final Object constant = value instanceof XConstant ? ( (XConstant<?>)value ).getValue() : null;
		if( constant instanceof Integer )
			return XConstant.cFactory.create( -( (Integer)constant ).intValue() );
		if( constant instanceof Double )
			return XConstant.cFactory.create( -( (Double)constant ).doubleValue() );
		return XArithmetic.cFactory.create( XConstant.cFactory.create( 0 ), XArithmetic.Op.Difference, value );
	}

	private XExpression primary()
		throws InvalidQueryException
	{
		final String token = next();
		final char first = token.charAt( 0 );
		if( first == '\'' )
			return XConstant.cFactory.create( token.substring( 1 ) );
		if( first == '"' || first == '[' )
			return column( token.substring( 1 ) );
		if( Character.isDigit( first ) || first == '.' )
			return number( token );
		if( token.equals( "(" ) )
		{
			final XExpression inner = or();
			expect( ")" );
			return inner;
		}
		if( cSymbols.indexOf( first ) >= 0 )
			throw error( "Unexpected " + token );
		final String word = token.toUpperCase( Locale.ROOT );
		if( word.equals( "TRUE" ) || word.equals( "FALSE" ) )
			return XConstant.cFactory.create( word.equals( "TRUE" ) );
		if( word.equals( "NULL" ) )
			return XConstant.cFactory.createNull();
		if( !accept( "(" ) )
			return column( token );
		if( word.equals( "COUNT" ) && accept( "*" ) )
		{
			expect( ")" );
			return XAggregation.cFactory.getCountAll();
		}
		final List<XExpression> arguments = new ArrayList<XExpression>();
		if( !accept( ")" ) )
		{
			do
				arguments.add( or() );
			while( accept( "," ) );
			expect( ")" );
		}
		return function( word, arguments );
	}

	/**
	 * COUNT, SUM, AVG, MIN, MAX, STDEV, STDEVP, VAR, VARP of one value; WAVG(value, weight);
	 * CORREL, COVAR, COVARP, SLOPE, INTERCEPT of (y, x); YEAR, MONTH, DAY, DAYOFWEEK of a date
	 * (month and day count from 1); BIN(value, start, size) numbering buckets of the given size.
	 */
	private XExpression function( final String name, final List<XExpression> args )
		throws InvalidQueryException
	{
		switch( name )
		{
			case "COUNT": return XAggregation.cFactory.getCount( first( name, args, 1 ) );
			case "SUM": return XAggregation.cFactory.getSum( first( name, args, 1 ) );
			case "AVG": return XAggregation.cFactory.getAverage( first( name, args, 1 ) );
			case "MIN": return XAggregation.cFactory.getMin( first( name, args, 1 ) );
			case "MAX": return XAggregation.cFactory.getMax( first( name, args, 1 ) );
			case "STDEV": return XAggregation.cFactory.getStandardDeviation( first( name, args, 1 ) );
			case "STDEVP": return XAggregation.cFactory.getStandardDeviationP( first( name, args, 1 ) );
			case "VAR": return XAggregation.cFactory.getVariance( first( name, args, 1 ) );
			case "VARP": return XAggregation.cFactory.getVarianceP( first( name, args, 1 ) );
			case "WAVG": return XAggregation.cFactory.getWeightedAverage( first( name, args, 2 ), args.get( 1 ) );
			case "CORREL": return XAggregation.cFactory.getCorrelation( first( name, args, 2 ), args.get( 1 ) );
			case "COVAR": return XAggregation.cFactory.getCovariance( first( name, args, 2 ), args.get( 1 ) );
			case "COVARP": return XAggregation.cFactory.getCovarianceP( first( name, args, 2 ), args.get( 1 ) );
			case "SLOPE": return XAggregation.cFactory.getSlope( first( name, args, 2 ), args.get( 1 ) );
			case "INTERCEPT": return XAggregation.cFactory.getIntercept( first( name, args, 2 ), args.get( 1 ) );
			case "YEAR": return XDate.cFactory.createYear( date( first( name, args, 1 ) ) );
			case "MONTH": return XDate.cFactory.createMonth( date( first( name, args, 1 ) ) );
			case "DAY": return XDate.cFactory.createDay( date( first( name, args, 1 ) ) );
			case "DAYOFWEEK": return XDate.cFactory.createDOW( date( first( name, args, 1 ) ) );
			case "BIN": return XBin.cFactory.create( first( name, args, 3 ), literal( args.get( 1 ) ), literal( args.get( 2 ) ) );
			default: throw error( "Unknown function " + name );
		}
	}

	/**
	 * The first argument, once the count is checked.
	 */
	private XExpression first( final String name, final List<XExpression> args, final int count )
		throws InvalidQueryException
	{
		if( args.size() != count )
			throw error( name + " takes " + count + ( count > 1 ? " arguments" : " argument" ) );
		return args.get( 0 );
	}

	private XExpression date( final XExpression value )
		throws InvalidQueryException
	{
		if( value.getType() != ColumnType.Date )
			throw error( "Not a date: " + value );
		return value;
	}

	private double literal( final XExpression value )
		throws InvalidQueryException
	{
		if( value instanceof XConstant && ( (XConstant<?>)value ).getValue() instanceof Number )
			return ( (Number)( (XConstant<?>)value ).getValue() ).doubleValue();
		throw error( "Number expected instead of " + value );
	}

	private XExpression column( final String name )
		throws InvalidQueryException
	{
		final XColumnDefinition column = table.getColumn( name );
		if( column == null )
			throw error( "Unknown column " + name );
		return XColumnReference.cFactory.create( column );
	}

	private XExpression number( final String token )
		throws InvalidQueryException
	{
		try
		{
			// Integer.MAX_VALUE is the null of int columns, so it and larger numbers are doubles.
			if( token.matches( "\\d{1,10}" ) && Long.parseLong( token ) < Integer.MAX_VALUE )
				return XConstant.cFactory.create( Integer.parseInt( token ) );
			return XConstant.cFactory.create( Double.parseDouble( token ) );
		}
		catch( final NumberFormatException e )
		{
			throw error( "Bad number " + token );
		}
	}

	/**
	 * Splits the text into tokens: strings, quoted names, numbers, words (letters, digits, _ and
	 * .) and symbols.
	 */
	private void tokenize()
		throws InvalidQueryException
	{
		final Matcher matcher = cToken.matcher( text );
		for( int at = 0; ; at = matcher.end() )
		{
			while( at < text.length() && Character.isWhitespace( text.charAt( at ) ) )
				at++;
			if( at >= text.length() )
				return;
			if( !matcher.find( at ) || matcher.start() != at )
				throw error( "Unexpected " + text.substring( at, Math.min( at + 10, text.length() ) ), at );
			final String token = matcher.group();
			final char first = token.charAt( 0 );
			// A doubled quote inside quotes stands for itself.
			tokens.add( first == '\'' || first == '"' ? token.substring( 0, token.length() - 1 ).replace( "" + first + first, "" + first )
				: first == '[' ? token.substring( 0, token.length() - 1 ) : token );
			offsets.add( Integer.valueOf( at ) );
		}
	}

	private boolean atEnd()
	{
		return pos >= tokens.size();
	}

	/** The next token, or "" at the end. */
	private String peek()
	{
		return atEnd() ? "" : tokens.get( pos );
	}

	private String next()
		throws InvalidQueryException
	{
		if( atEnd() )
			throw error( "Unexpected end of the query" );
		return tokens.get( pos++ );
	}

	/** Whether the next token is the given keyword or symbol (not a quoted name or string). */
	private boolean atKeyword( final String word )
	{
		return peek().equalsIgnoreCase( word );
	}

	private boolean accept( final String word )
	{
		if( !atKeyword( word ) )
			return false;
		pos++;
		return true;
	}

	private void expect( final String word )
		throws InvalidQueryException
	{
		if( !accept( word ) )
			throw error( word + " expected" + ( atEnd() ? " at the end" : " instead of " + peek() ) );
	}

	/**
	 * Names the offset of the current token in the text.
	 */
	private InvalidQueryException error( final String message )
	{
		return error( message, pos < offsets.size() ? offsets.get( pos ).intValue() : text.length() );
	}

	private InvalidQueryException error( final String message, final int at )
	{
		return new InvalidQueryException( message + " (at " + at + " in: " + text + ")" );
	}
}
