/*
 * Turns SQL text into the inherited query model in two stages: the constructor reads the whole
 * Reader into a string, and the first lookahead cuts that string into a token list ending in EOF.
 * The read methods walk the list through pos, consuming with next and matching with at, accept and
 * expect. Keywords are told apart by kind, and operators by the kind of their quoted image. Each
 * of the three entry points must reach EOF. Columns, tables and conditions are added to query as
 * they are read, and every column reference also goes into columnExpressions. Only clause
 * backtracks, by restoring pos and current.
 */
package com.dornelix.jdbc.core.internal.query.parser;

import com.dornelix.jdbc.core.iapi.query.Conjunction;
import com.dornelix.jdbc.core.iapi.query.Expression;
import com.dornelix.jdbc.core.iapi.query.ExpressionColumn;
import com.dornelix.jdbc.core.iapi.query.QualifierBetween;
import com.dornelix.jdbc.core.iapi.query.QualifierClause;
import com.dornelix.jdbc.core.iapi.query.QualifierClauseList;
import com.dornelix.jdbc.core.iapi.query.QualifierComparator;
import com.dornelix.jdbc.core.iapi.query.QualifierIsNull;
import com.dornelix.jdbc.core.iapi.query.QualifierParens;
import com.dornelix.jdbc.core.iapi.query.Query;
import com.dornelix.jdbc.core.iapi.query.QueryColumn;
import com.dornelix.jdbc.core.iapi.query.QueryParser;
import com.dornelix.jdbc.core.iapi.query.QueryTable;
import com.dornelix.jdbc.core.internal.query.ExpressionConstant;
import com.dornelix.jdbc.core.internal.query.ExpressionFunction;
import com.dornelix.jdbc.core.internal.query.ExpressionInfix;
import com.dornelix.jdbc.core.internal.query.ExpressionParens;
import com.dornelix.jdbc.core.internal.query.ExpressionTableAll;
import com.dornelix.jdbc.core.internal.query.ExpressionUnary;
import com.dornelix.jdbc.core.internal.query.QualifierNot;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Reads the SELECT statements the query model holds, by recursive descent:
 *
 * <pre>
 * statement  := SELECT item ("," item)* FROM from [WHERE clauses]
 * item       := "*" | name ["." name] ".*" | expression [[AS] name]
 * from       := "{" oj joined "}" | joined
 * joined     := primary ((INNER | LEFT [OUTER]) JOIN table ON expression "=" expression)*
 * primary    := table | "(" joined ")"
 * table      := name ["." name] [[AS] name]
 * clauses    := clause ((AND | OR) clause)*
 * clause     := NOT clause | "(" clauses ")" | expression (compare expression
 *               | [NOT] BETWEEN expression AND expression | [NOT] LIKE expression | IS [NOT] NULL)
 * expression := term (("+" | "-" | "||" | "&amp;") term)*
 * term       := unary (("*" | "/" | "**") unary)*
 * unary      := ("+" | "-") unary | "(" expression ")" | number | string | NULL
 *               | "{" (d | t | ts) string "}" | name "(" [DISTINCT | ALL] ["*" | expression ("," expression)*] ")"
 *               | name ("." name)*
 * </pre>
 *
 * Keywords are matched without regard to case; names may be quoted with " or `. A statement the
 * model cannot hold (DISTINCT, ORDER BY, comma joins ...) is refused, so the caller can keep it
 * as text.
 */
public class _QueryParser extends QueryParser implements _QueryParserConstants
{
	/**
	 * Order matters: a keyword's kind is SELECT plus its index here, so this list must follow the
	 * kind constants from SELECT on. For example, "from" at index 1 gets SELECT + 1.
	 */
	private static final List<String> cKeywords = Arrays.asList( "select", "from", "where", "order", "by", "as", "left", "outer", "join", "inner", "on", "and", "or", "like", "not", "is", "null", "between", "distinct", "all" );

	/**
	 * Each entry is a single token, so the order of the list does not change what atComparison
	 * finds.
	 */
	private static final List<String> cComparisons = Arrays.asList( "=", "!=", "#", "<>", ">", ">=", "<", "<=" );

	private final String text;
	/**
	 * Built lazily by the first peek, so unreadable text raises TokenMgrError there, not in the
	 * constructor.
	 */
	private List<Token> tokens;
	/**
	 * The index of the next unread token. It never moves past the EOF token.
	 */
	private int pos;
	/**
	 * The last token consumed.
	 */
	private Token current;

	public _QueryParser( final Reader input )
	{
		final StringBuilder buf = new StringBuilder();
		try
		{
			final char[] chars = new char[1024];
			// Reads until read returns -1, so the whole input is held as one string before any
			// token is cut.
			for( int n; ( n = input.read( chars ) ) >= 0; )
				buf.append( chars, 0, n );
		}
		catch( final IOException e )
		{
			// A read failure raises the same unchecked error as bad text.
			throw new TokenMgrError( e.getMessage() );
		}
		text = buf.toString();
	}

	@Override
	protected Query SelectStatement() throws ParseException
	{
		expect( SELECT );
		// DISTINCT or ALL after SELECT is refused, with a message saying that a column was
		// expected.
		if( at( DISTINCT ) || at( ALL ) )
			throw error( "a column" );
		do
			selectItem();
		while( acceptOperator( "," ) );
		expect( FROM );
		// The ODBC outer-join escape {oj ...}. Since "oj" is an ordinary identifier, it is checked
		// by its text, without regard to case.
		if( acceptOperator( "{" ) )
		{
			if( !peek().image.equalsIgnoreCase( "oj" ) )
				throw error( "oj" );
			next();
			joined();
			expectOperator( "}" );
		}
		else
			joined();
		// Conditions go straight into the query's own qualifier list.
		if( accept( WHERE ) )
			clauses( query.getQualifier() );
		// Any token left over fails here with a message naming EOF, such as ORDER, a comma after
		// the FROM list, or an AND after an ON condition.
		expect( EOF );
		return query;
	}

	@Override
	protected Expression Expression() throws ParseException
	{
		final Expression e = expression();
		expect( EOF );
		return e;
	}

	@Override
	protected Expression ColumnExpression() throws ParseException
	{
		// Accepts the three forms a column may take: t.* or s.t.*, a bare *, or an expression. No
		// alias is read here, so "a AS b" fails at AS.
		final Expression e = atTableAll() ? tableAll() : acceptOperator( "*" ) ? new ExpressionConstant( "*", null ) : expression();
		expect( EOF );
		return e;
	}

	private void selectItem() throws ParseException
	{
		if( acceptOperator( "*" ) )
		{
			// A bare * is kept as a constant "*" with no escape and no alias.
			query.addColumn( new QueryColumn( query, new ExpressionConstant( "*", null ), null ) );
			return;
		}
		if( atTableAll() )
		{
			query.addColumn( new QueryColumn( query, tableAll(), null ) );
			return;
		}
		final Expression e = expression();
		String alias = null;
		// The alias may follow AS or stand right after the expression. For example, in "price p"
		// the expression stops at "price" and p becomes the alias.
		if( accept( AS ) )
			alias = name();
		else if( atName() )
			alias = name();
		query.addColumn( new QueryColumn( query, e, alias ) );
	}

	private boolean atTableAll()
	{
		// Looks ahead without consuming anything. "t.*" is a name followed by the single token
		// ".*", while "t. *" with a space gives "." and "*", so it is not matched.
		return atName( 0 ) && ( atOperator( 1, ".*" ) || atOperator( 1, "." ) && atName( 2 ) && atOperator( 3, ".*" ) );
	}

	private Expression tableAll() throws ParseException
	{
		String schema = null;
		String table = name();
		// With a dot, the first name read is the schema.
		if( acceptOperator( "." ) )
		{
			schema = table;
			table = name();
		}
		expectOperator( ".*" );
		return new ExpressionTableAll( query, schema, table );
	}

	/**
	 * The FROM tables, the first as written and each later one joined to those before it.
	 */
	private void joined() throws ParseException
	{
		// A parenthesised join nests by recursion. Its tables go into the same flat table list of
		// the query, and the parentheses are not kept.
		if( acceptOperator( "(" ) )
		{
			joined();
			expectOperator( ")" );
		}
		else
			query.addTable( table() );
		while( true )
		{
			final QueryTable.Type type;
			if( accept( INNER ) )
				type = QueryTable.sInnerJoin;
			else if( accept( LEFT ) )
			{
				accept( OUTER );
				type = QueryTable.sOuterJoin;
			}
			else if( at( JOIN ) )
				type = QueryTable.sInnerJoin;
			else
				return;
			// Consumes JOIN in every branch. After INNER or LEFT [OUTER] it must follow, and a
			// bare JOIN was only peeked.
			expect( JOIN );
			final QueryTable table = table();
			query.addTable( table );
			expect( ON );
			final Expression left = expression();
			expectOperator( "=" );
			// Only an equality join is read: in ON a = b, the two sides go to setJoin. Anything
			// more in the ON condition is left over and fails at the final EOF check.
			table.setJoin( type, left, expression() );
		}
	}

	private QueryTable table() throws ParseException
	{
		String schema = null;
		String table = name();
		if( acceptOperator( "." ) )
		{
			schema = table;
			table = name();
		}
		String alias = null;
		// Any following identifier becomes the alias, so "t x" names t as x. Keywords such as
		// WHERE or JOIN are not names, so they stop it.
		if( accept( AS ) || atName() )
			alias = name();
		return new QueryTable( query, schema, table, alias );
	}

	/**
	 * Reads conditions joined by AND and OR into the list, in the order written.
	 */
	private void clauses( final QualifierClauseList list ) throws ParseException
	{
		list.addClause( clause() );
		// Clauses are read flat, left to right, with no precedence between AND and OR. Each clause
		// after the first carries the conjunction written before it.
		while( at( AND ) || at( OR ) )
		{
			final Conjunction conjunction = Conjunction.getConjunction( next().image );
			final QualifierClause clause = clause();
			list.addClause( clause );
			clause.setConjunction( conjunction );
		}
	}

	private QualifierClause clause() throws ParseException
	{
		// NOT applies to the next clause alone, so NOT a = 1 AND b = 2 negates only a = 1.
		if( accept( NOT ) )
			return new QualifierNot( clause() );
		if( atOperator( 0, "(" ) )
		{
			// "(" starts either a group of conditions or an expression such as "(a + 1) = 2".
			final int start = pos;
			final Token before = current;
			try
			{
				next();
				final QualifierClauseList inside = new QualifierClauseList();
				clauses( inside );
				expectOperator( ")" );
				// A group is kept only when its ")" is followed by AND, OR, ")" or the end.
				// Otherwise, or when the inside is not a condition (a + 1 alone has no
				// comparison), everything is re-read as an expression.
				if( at( AND ) || at( OR ) || at( EOF ) || atOperator( 0, ")" ) )
					return new QualifierParens( inside );
			}
			catch( final ParseException e )
			{
				// not a group: read it as an expression below
			}
			// Only the two fields are rewound; the token list is untouched, so re-reading needs no
			// new scan.
			pos = start;
			current = before;
		}
		final Expression left = expression();
		if( atComparison() )
		{
			// The operator is kept as written, so "!=", "#" and "<>" stay distinct in the
			// comparator.
			final String op = next().image;
			return new QualifierComparator( left, expression(), op );
		}
		if( accept( IS ) )
		{
			final boolean not = accept( NOT );
			expect( NULL );
			return new QualifierIsNull( left, not );
		}
		// This is the infix NOT, as in a NOT LIKE 'x%' or a NOT BETWEEN 1 AND 2. When neither
		// follows, the error names both.
		final boolean not = accept( NOT );
		if( accept( BETWEEN ) )
		{
			final Expression low = expression();
			// The AND between the bounds is consumed here, so clauses does not take it for a
			// conjunction.
			expect( AND );
			return new QualifierBetween( left, low, expression(), not );
		}
		if( accept( LIKE ) )
			return new QualifierComparator( left, expression(), not ? "NOT LIKE" : "LIKE" );
		throw error( not ? "BETWEEN or LIKE" : "a comparison" );
	}

	private boolean atComparison()
	{
		for( final String op : cComparisons )
		{
			if( atOperator( 0, op ) )
				return true;
		}
		return false;
	}

	private Expression expression() throws ParseException
	{
		Expression e = term();
		// Left-associative: a - b - c builds (a - b) - c, with each new infix taking the result so
		// far as its left side.
		while( atOperator( 0, "+" ) || atOperator( 0, "-" ) || atOperator( 0, "||" ) || atOperator( 0, "&" ) )
			e = new ExpressionInfix( next().image, e, term() );
		return e;
	}

	private Expression term() throws ParseException
	{
		Expression e = unary();
		// Binds tighter than the operators in expression, so a + b * c gives a + (b * c). "**"
		// sits at the same level as "*".
		while( atOperator( 0, "*" ) || atOperator( 0, "/" ) || atOperator( 0, "**" ) )
			e = new ExpressionInfix( next().image, e, unary() );
		return e;
	}

	private Expression unary() throws ParseException
	{
		// Signs nest by recursion, so "- - 1" gives two unary nodes.
		if( atOperator( 0, "+" ) || atOperator( 0, "-" ) )
			return new ExpressionUnary( next().image, unary() );
		// A parenthesised sub-expression becomes its own node, so the parentheses survive in the
		// model.
		if( acceptOperator( "(" ) )
		{
			final Expression inside = expression();
			expectOperator( ")" );
			return new ExpressionParens( inside );
		}
		// Kept as the token's text. A string literal therefore keeps its quotes and doubled
		// quotes, because the tokenizer stores the raw slice.
		if( at( NUMBER ) || at( CHAR_LITERAL ) || at( NULL ) )
			return new ExpressionConstant( next().image, null );
		if( acceptOperator( "{" ) )
		{
			// The JDBC escapes {d '...'}, {t '...'} and {ts '...'}. The escape name is a plain
			// identifier, matched without regard to case.
			final String escape = name().toLowerCase( Locale.ROOT );
			if( !escape.equals( "d" ) && !escape.equals( "t" ) && !escape.equals( "ts" ) )
				throw error( "d, t or ts" );
			expect( CHAR_LITERAL );
			// current is the string literal that expect just consumed, quotes included.
			final String literal = current.image;
			expectOperator( "}" );
			return new ExpressionConstant( literal, escape );
		}
		final String name = name();
		// A name followed by "(" is a function call; any other name starts a dotted column
		// reference.
		if( acceptOperator( "(" ) )
			return function( name );
		String table = null;
		String column = name;
		// Each further dot shifts the names along. For a.b.c the table becomes b and the column c,
		// and a is dropped.
		while( acceptOperator( "." ) )
		{
			table = column;
			column = name();
		}
		final ExpressionColumn e = new ExpressionColumn( query, table, column );
		// Every column reference read is recorded in the inherited list as well as returned.
		columnExpressions.add( e );
		return e;
	}

	private Expression function( final String name ) throws ParseException
	{
		String flag = null;
		// DISTINCT or ALL inside a call is kept upper-cased as the function's flag, as in
		// count(distinct x).
		if( at( DISTINCT ) || at( ALL ) )
			flag = next().image.toUpperCase( Locale.ROOT );
		// A "*" argument, as in count(*), must be the only one.
		if( acceptOperator( "*" ) )
		{
			expectOperator( ")" );
			return new ExpressionFunction( name, flag, true );
		}
		final ArrayList<Expression> arguments = new ArrayList<Expression>();
		// Empty parentheses give a call with no arguments.
		if( !atOperator( 0, ")" ) )
		{
			do
				arguments.add( expression() );
			while( acceptOperator( "," ) );
		}
		expectOperator( ")" );
		return new ExpressionFunction( name, flag, arguments );
	}

	private boolean atName()
	{
		return atName( 0 );
	}

	private boolean atName( final int ahead )
	{
		final int kind = peek( ahead ).kind;
		// Quoted names count as names. Keywords never do, because the tokenizer gives them their
		// own kinds.
		return kind == IDENTIFIER || kind == BACKTICK_QUOTED_SEQUENCE || kind == DOUBLE_QUOTED_SEQUENCE;
	}

	private String name() throws ParseException
	{
		if( !atName() )
			throw error( "a name" );
		return next().image;
	}

	// -- tokens

	private Token peek()
	{
		return peek( 0 );
	}

	private Token peek( final int ahead )
	{
		if( tokens == null )
			tokens = tokenize( text );
		// Looking past the end returns the EOF token, which tokenize always puts last, so
		// lookahead never goes out of range.
		return tokens.get( Math.min( pos + ahead, tokens.size() - 1 ) );
	}

	private Token next()
	{
		current = peek();
		// pos stops at EOF, so reading EOF again yields the same token each time.
		if( current.kind != EOF )
			pos++;
		return current;
	}

	private boolean at( final int kind )
	{
		return peek().kind == kind;
	}

	private boolean accept( final int kind )
	{
		if( !at( kind ) )
			return false;
		next();
		return true;
	}

	private void expect( final int kind ) throws ParseException
	{
		// The expected token is named by its tokenImage entry.
		if( !accept( kind ) )
			throw error( tokenImage[kind] );
	}

	private boolean atOperator( final int ahead, final String op )
	{
		return peek( ahead ).kind == operatorKind( op );
	}

	private boolean acceptOperator( final String op )
	{
		if( !atOperator( 0, op ) )
			return false;
		next();
		return true;
	}

	private void expectOperator( final String op ) throws ParseException
	{
		if( !acceptOperator( op ) )
			throw error( "\"" + op + "\"" );
	}

	private ParseException error( final String expected )
	{
		final Token token = peek();
		// The message counts columns from 1. For example, a token at offset 7 is reported at
		// column 8.
		final String found = token.kind == EOF ? tokenImage[EOF] : "\"" + token.image + "\"";
		// The exception carries the last consumed token, or the offending one when nothing has
		// been consumed yet.
		return new ParseException( "Encountered " + found + " at column " + ( token.beginColumn + 1 ) + ". Was expecting " + expected + ".", current != null ? current : token );
	}

	private static int operatorKind( final String op )
	{
		// An operator's kind is the index of its quoted image in tokenImage. For example, ")" is
		// found as the entry "\")\"", by a linear search on each call.
		return Arrays.asList( tokenImage ).indexOf( "\"" + op + "\"" );
	}

	/**
	 * Cuts the text into tokens, ending with EOF. Spaces, tabs, line ends and "--" comments
	 * separate tokens.
	 */
	private static List<Token> tokenize( final String text )
	{
		final List<Token> tokens = new ArrayList<Token>();
		int i = 0;
		final int length = text.length();
		while( true )
		{
			// A "--" comment runs to the end of the line, and the newline itself is then skipped
			// as whitespace.
			while( i < length && ( Character.isWhitespace( text.charAt( i ) ) || text.startsWith( "--", i ) ) )
			{
				if( text.startsWith( "--", i ) )
				{
					while( i < length && text.charAt( i ) != '\n' )
						i++;
				}
				else
					i++;
			}
			if( i >= length )
			{
				// EOF begins and ends at offset length, just after the text.
				tokens.add( new Token( EOF, "", length, length ) );
				return tokens;
			}
			final int start = i;
			final char c = text.charAt( i );
			if( Character.isLetter( c ) || c == '_' || c == '$' || c == '@' )
			{
				while( i < length && ( Character.isLetterOrDigit( text.charAt( i ) ) || "_$@".indexOf( text.charAt( i ) ) >= 0 ) )
					i++;
				final String word = text.substring( start, i );
				// Keywords are found by lower-casing, but the token keeps the word as written, so
				// "Select" has kind SELECT and image "Select".
				final int keyword = cKeywords.indexOf( word.toLowerCase( Locale.ROOT ) );
				tokens.add( new Token( keyword >= 0 ? SELECT + keyword : IDENTIFIER, word, start, i - 1 ) );
			}
			else if( Character.isDigit( c ) )
			{
				while( i < length && Character.isDigit( text.charAt( i ) ) )
					i++;
				// A fraction needs a digit after the dot. So "1." gives the number "1" followed by
				// a "." operator, while "1.5" is one number.
				if( i + 1 < length && text.charAt( i ) == '.' && Character.isDigit( text.charAt( i + 1 ) ) )
				{
					i++;
					while( i < length && Character.isDigit( text.charAt( i ) ) )
						i++;
				}
				// An exponent counts only with digits after the e and an optional sign. In "2e", i
				// stays at the e, so "e" starts a separate name.
				if( i < length && ( text.charAt( i ) == 'e' || text.charAt( i ) == 'E' ) )
				{
					int j = i + 1;
					if( j < length && ( text.charAt( j ) == '+' || text.charAt( j ) == '-' ) )
						j++;
					if( j < length && Character.isDigit( text.charAt( j ) ) )
					{
						i = j;
						while( i < length && Character.isDigit( text.charAt( i ) ) )
							i++;
					}
				}
				tokens.add( new Token( NUMBER, text.substring( start, i ), start, i - 1 ) );
			}
			else if( c == '\'' || c == '"' || c == '`' )
			{
				// a quote inside is written twice
				final StringBuilder value = new StringBuilder();
				i++;
				while( true )
				{
					if( i >= length )
						throw new TokenMgrError( "Lexical error at column " + ( start + 1 ) + ": the quote " + c + " is not closed." );
					// A doubled quote stands for one quote. For 'it''s', the first quote of the
					// pair is skipped and the second is appended.
					if( text.charAt( i ) == c )
					{
						if( i + 1 < length && text.charAt( i + 1 ) == c )
							i++;
						else
							break;
					}
					value.append( text.charAt( i++ ) );
				}
				// Steps past the closing quote so that the slice below includes it.
				i++;
				if( c == '\'' )
					tokens.add( new Token( CHAR_LITERAL, text.substring( start, i ), start, i - 1 ) );
				else
					tokens.add( new Token( c == '"' ? DOUBLE_QUOTED_SEQUENCE : BACKTICK_QUOTED_SEQUENCE, value.toString(), start, i - 1 ) );
			}
			else
			{
				// the longest operator that starts here
				String op = null;
				// The two-character candidates are listed first, which is what makes the first
				// match the longest. With "<" ahead of "<=", "<=" would be split into two tokens.
				for( final String candidate : new String[] { ".*", "!=", "<>", ">=", "<=", "||", "**", ",", ".", "(", ")", "=", "#", ">", "<", "+", "-", "&", "*", "/", "{", "}" } )
				{
					if( text.startsWith( candidate, i ) )
					{
						op = candidate;
						break;
					}
				}
				if( op == null )
					throw new TokenMgrError( "Lexical error at column " + ( start + 1 ) + ": unexpected character '" + c + "'." );
				i += op.length();
				tokens.add( new Token( operatorKind( op ), op, start, i - 1 ) );
			}
		}
	}
}
