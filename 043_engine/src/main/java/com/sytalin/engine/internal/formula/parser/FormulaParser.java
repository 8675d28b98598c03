/*
 * Turns formula text into engine objects by recursive descent straight over the character string,
 * with no separate token stream. A cursor, pos, moves forward, and each piece read is recorded as
 * the last piece (kind, start, end); those fields place errors and mark where regeneration
 * resumes. The three entry points share the same readers: a bare range for a matrix, an expression
 * for a given context, and a full formula that is filled in part by part. Each part that
 * regenerates its own text moves the regenerated offset, so it gets the text since the previous
 * such part as its prefix, and whatever follows the last one becomes the context's tail. Lookahead
 * works by saving and restoring the cursor and last-piece fields.
 */
package com.sytalin.engine.internal.formula.parser;

import com.sytalin.engine.api.formula.term.TermException;
import com.sytalin.engine.iapi.NameQuoter;
import com.sytalin.engine.iapi.QInternalNode;
import com.sytalin.engine.internal.category.Category;
import com.sytalin.engine.internal.category.CategoryNode;
import com.sytalin.engine.internal.formula.AbstractFormulaRange;
import com.sytalin.engine.internal.formula.AbstractRHSRange;
import com.sytalin.engine.internal.formula.DimensionFunctionElement;
import com.sytalin.engine.internal.formula.DimensionFunctionTerm;
import com.sytalin.engine.internal.formula.DimensionIndexTerm;
import com.sytalin.engine.internal.formula.DimensionInfoTerm;
import com.sytalin.engine.internal.formula.DirectNameTerm;
import com.sytalin.engine.internal.formula.EmptyTerm;
import com.sytalin.engine.internal.formula.EnvironmentVariableTerm;
import com.sytalin.engine.internal.formula.ExpressionContext;
import com.sytalin.engine.internal.formula.Formula;
import com.sytalin.engine.internal.formula.FormulaLHSRange;
import com.sytalin.engine.internal.formula.FormulaNodeCoordinate;
import com.sytalin.engine.internal.formula.FormulaRHSRange;
import com.sytalin.engine.internal.formula.FunctionTerm;
import com.sytalin.engine.internal.formula.LinkTerm;
import com.sytalin.engine.internal.formula.NodeReference;
import com.sytalin.engine.internal.formula.RangeNonEval;
import com.sytalin.engine.internal.formula.RangeTerm;
import com.sytalin.engine.internal.formula.Term;
import com.sytalin.engine.internal.formula.Using;
import com.sytalin.engine.internal.formula.UsingClause;
import com.sytalin.engine.internal.formula.ValueTerm;
import com.sytalin.engine.internal.value.ValueFactory;
import com.sytalin.engine.internal.matrix.Matrix;

import java.util.ArrayList;
import java.util.List;

/**
 * Parses the formula language, a hand-written recursive descent over the text:
 * <pre>
 * formula    := [in RANGE ,] RANGE = [expression] [using USING {, USING}] [skip RANGE {, RANGE}]
 * USING      := RANGE as [MATRIX ::] CATEGORY
 * RANGE      := [MATRIX ::] COORD [.. COORD]          COORD := : | [:] REF {: REF}
 * REF        := NAME {. NAME} [ '[' [~] [first|last|this|next|prev] [+|- n] ']' ]
 * expression := #or# #and# #not#, then = &lt;&gt; != &lt; &lt;= &gt; &gt;= ==, &amp;, + -, * /, unary -, ^
 * primary    := number | "string" | #true# | #false# | ( expression ) | NAME ( args ) | RANGE
 *             | @@[MATRIX ::]NAME | @item(C):level(C, 1, 2) ... | @[MATRIX ::]C:(C){d} | #C:(C) | $VAR | !path!moniker
 * </pre>
 * A NAME is 'quoted' (quotes doubled inside) or a run of words of name characters joined by single
 * spaces; the words skip, using and as end it. Comments are // to the line end and /* ... *&#47;.
 * Operators become the registered functions of the same name ("Unary-" and "Unary#not#" for the
 * prefix ones). Parts that print their own text when the formula is regenerated (ranges, @@, @ and
 * # terms) get the text before them as their prefix; the text after the last one is the tail.
 */
public class FormulaParser implements FormulaParserConstants
{
	/**
	 * Order matters: metaElement uses the index both as its switch case (0 item through 4 silent)
	 * and as the offset added to META_ITEM for the token kind, so the words must keep the order of
	 * those consecutive kinds.
	 */
	private static final String[] cMetaWords = { "item", "descriptor", "level", "id", "silent" };
	/**
	 * Words that end a blank-separated phrase, compared case-insensitively as whole words by
	 * wordFollows, so a name followed by using stops before it and leaves using to the clause
	 * reader.
	 */
	private static final String[] cPhraseEnds = { "skip", "using", "as" };
	/**
	 * The bracket bases tried in reference; the token kind recorded is FIRST plus the index, so
	 * this order pairs each base with a consecutive token kind.
	 */
	private static final NodeReference.RefType[] cBases = { NodeReference.RefType.cFirst, NodeReference.RefType.cLast,
		NodeReference.RefType.cThis, NodeReference.RefType.cNext, NodeReference.RefType.cPrev };

	/**
	 * A dotted node name: the first part as written and the escaped path the namespaces look up.
	 */
	private static class Name
	{
		/**
		 * plain is the first part as read, unescaped; key joins every part, each escaped with
		 * QInternalNode.Util.escapeName, by dots.
		 */
		String plain;
		String key;
		/**
		 * Counts the dotted parts, e.g. A.B.C gives 3, and is passed with key to
		 * NodeReference.setNode.
		 */
		int levels;
	}

	/**
	 * Never null, because ReInit turns null into the empty string, so every bound check can use
	 * text.length().
	 */
	private String text;
	/**
	 * The cursor; readers only move it forward, and only restore and the in-clause backtrack move
	 * it back.
	 */
	private int pos;
	/**
	 * lastStart, lastEnd and lastKind describe the last piece read; mark sets them (nodeName for a
	 * whole dotted name), and they are read to build error tokens and by done to move regenerated.
	 */
	private int lastStart;
	private int lastEnd;
	private int lastKind;

	/**
	 * The matrix that names resolve in by default; tablePrefix, call and primary dereference it,
	 * so it must be set before any reading.
	 */
	private Matrix table;
	/**
	 * A non-null context turns on prefixes and the right-side tail; it is null for RangeInTable,
	 * where prefix() returns null and done is never reached.
	 */
	private ExpressionContext context;
	/**
	 * Set only by parse; only then are regenerating parts registered and right-side ranges added
	 * to a formula.
	 */
	private Formula formula;
	/**
	 * The class created for ranges met inside expressions; parseTerm can replace it.
	 */
	private Class<? extends AbstractRHSRange> rhsClass = FormulaRHSRange.class;
	/**
	 * The text before this offset already belongs to a regenerating part.
	 */
	private int regenerated;

	public FormulaParser( final String text )
	{
		ReInit( text );
	}

	/**
	 * Resets all reading state so the instance can read another text; table, context, formula and
	 * rhsClass are reset too, so callers set them again after each ReInit.
	 */
	public void ReInit( final String text )
	{
		this.text = text == null ? "" : text;
		pos = lastStart = lastEnd = regenerated = 0;
		lastKind = EOF;
		table = null;
		context = null;
		formula = null;
		rhsClass = FormulaRHSRange.class;
	}

	/**
	 * Parses the whole text as a range of the given class in the table, with no expression context.
	 */
	public AbstractFormulaRange RangeInTable( final Matrix table, final Class<?> clazz ) throws ParseException
	{
		this.table = table;
		try
		{
			// ownTable is false, so a prefix may name another matrix; finish is true, but with no
			// context the range gets no prefix.
			final AbstractFormulaRange range = range( clazz, false, true );
			// Anything left after the range is an error, so the whole input must be exactly one
			// range.
			expectEnd();
			return range;
		}
		catch( final ParseException e )
		{
			throw located( e );
		}
		catch( final TermException | TokenMgrError e )
		{
			// Term and lexical failures are turned into ParseException so callers see one type,
			// located at the last piece read.
			throw located( new ParseException( e.getMessage() ) );
		}
	}

	public static AbstractFormulaRange parseRange( final Matrix table, final String text, final Class<?> clazz ) throws ParseException
	{
		return new FormulaParser( text ).RangeInTable( table, clazz );
	}

	/**
	 * Parses an expression for the context, making its ranges of rangeClass.
	 */
	public static Term parseTerm( final Matrix table, final String text, final Class<? extends AbstractRHSRange> rangeClass, final ExpressionContext context ) throws ParseException, TermException
	{
		final FormulaParser parser = new FormulaParser( text );
		parser.table = table;
		parser.context = context;
		parser.rhsClass = rangeClass;
		try
		{
			// An empty text, or one that starts with using or skip, gives an EmptyTerm instead of
			// an error.
			final Term term = parser.atClauseEnd() ? new EmptyTerm() : parser.expression();
			parser.expectEnd();
			// setContext and setRHSTail run only after expectEnd succeeds.
			if( context != null )
			{
				term.setContext( context );
				// The tail is the text after the last regenerating part; with no such part it is
				// the whole text.
				context.setRHSTail( parser.text.substring( parser.regenerated ) );
			}
			return term;
		}
		catch( final ParseException e )
		{
			// Only ParseException is located here; a TermException or TokenMgrError thrown while
			// reading reaches the caller unchanged.
			throw parser.located( e );
		}
	}

	/**
	 * Fills the cleared formula with the parts of the text; a text that does not parse becomes the
	 * formula's error.
	 */
	public static void parse( final Formula formula, final String text )
	{
		final FormulaParser parser = new FormulaParser( text );
		parser.table = formula.getMatrix();
		parser.context = formula;
		parser.formula = formula;
		try
		{
			// formula() sets each part on the formula as soon as it is read, so on failure the
			// parts before the error are already set.
			parser.formula();
		}
		catch( final ParseException e )
		{
			final Token token = parser.located( e ).currentToken;
			formula.setError( e.getMessage(), calculatePosition( parser.text, token.endLine, token.endColumn ) );
		}
		catch( final TermException | TokenMgrError e )
		{
			// These carry no token, so the error gets only the message.
			formula.setError( e.getMessage() );
		}
		catch( final RuntimeException e )
		{
			// Any other runtime failure while building parts is stored as the formula's error,
			// with its class name, instead of being thrown.
			formula.setError( e.getClass().getSimpleName() + ": " + e.getMessage() );
		}
	}

	/**
	 * The offset just after the character at the 1-based line and column; column 0 of line 1 is
	 * offset 0.
	 */
	public static int calculatePosition( final String text, final int line, final int column )
	{
		int offset = 0;
		for( int ct = 1; ct < line && offset >= 0; ct++ )
		{
			offset = text.indexOf( '\n', offset );
			if( offset >= 0 )
				offset++;
		}
		// A text with fewer lines than requested gives its full length.
		if( offset < 0 )
			return text.length();
		// Clamped so a column past the end of the text, or a negative one, stays inside it.
		return Math.max( 0, Math.min( text.length(), offset + column ) );
	}

	// formula structure -----------------------------------------------------------------------

	private void formula() throws ParseException, TermException
	{
		skip();
		// in counts only as a whole word followed by whitespace; if = comes next, "in" was the
		// left side's own name, so the cursor goes back to read it as a range.
		if( atWord( "in" ) && pos + 2 < text.length() && Character.isWhitespace( text.charAt( pos + 2 ) ) )
		{
			final int start = pos;
			pos += 2;
			mark( IN, start );
			skip();
			if( pos < text.length() && text.charAt( pos ) == '=' )
				pos = start;
			else
			{
				// The in range, the left side and the skip ranges must lie in the formula's own
				// matrix (ownTable true), and each is registered as a regenerating part.
				formula.setInRange( (RangeNonEval) range( RangeNonEval.class, true, true ) );
				expect( ",", ARGUMENT_SEPARATOR );
			}
		}
		formula.setLeftHandSideRange( (FormulaLHSRange) range( FormulaLHSRange.class, true, true ) );
		expect( "=", EQ );
		// A right side that is empty, or that reaches using or skip at once, becomes an EmptyTerm.
		final Term rhs = atClauseEnd() ? new EmptyTerm() : expression();
		formula.setRightHandSide( rhs );
		// using and skip are both optional but are read only in this order; a skip before a using
		// leaves text that expectEnd rejects.
		if( takeWord( "using", USINGWORD ) )
		{
			final UsingClause clause = new UsingClause();
			do
				clause.addUsing( using() );
			while( take( ",", ARGUMENT_SEPARATOR ) );
			formula.setUsingClause( clause );
		}
		if( takeWord( "skip", SKIPWORD ) )
		{
			do
				formula.addSkipRange( (RangeNonEval) range( RangeNonEval.class, true, true ) );
			while( take( ",", ARGUMENT_SEPARATOR ) );
		}
		expectEnd();
		// The context is set only after the whole text parsed, and the tail is taken last, after
		// any using or skip parts have moved regenerated, so it holds the text after the final
		// regenerating part.
		rhs.setContext( formula );
		formula.setRHSTail( text.substring( regenerated ) );
	}

	private Using using() throws ParseException, TermException
	{
		// finish is false, so the range is not registered alone; the whole using part is
		// registered by done below, its prefix ending where the range's span began (lastSpanStart,
		// just set by range).
		final Using using = (Using) range( Using.class, false, false );
		final int spanStart = lastSpanStart;
		final int rangeEnd = lastEnd;
		if( !takeWord( "as", ASWORD ) )
			throw error( "\"as\"" );
		skip();
		final int start = pos;
		final Matrix prefixTable = tablePrefix();
		// The as-phrase text runs from the range end to categoryStart: for another matrix it stops
		// before MATRIX ::, while a prefix naming this matrix falls inside the phrase text.
		final int categoryStart = prefixTable != null && prefixTable != table ? start : pos;
		skip();
		// A single section is read, so a category name is one plain or quoted name, not a dotted
		// one.
		final String name = section();
		if( name == null )
			throw error( "a category name" );
		using.setupAsPhrase( prefixTable != null ? prefixTable : table, name, text.substring( rangeEnd, categoryStart ) );
		using.setUserFormulaPrefix( text.substring( regenerated, spanStart ) );
		done( using );
		return using;
	}

	/**
	 * Set by every range() call to where that range's span begins; using() reads it right after
	 * its own range call.
	 */
	private int lastSpanStart;

	/**
	 * Reads [MATRIX ::] COORD [.. COORD] as a new range of the class. With finish, a range read
	 * inside a formula or expression gets its prefix and is registered for regeneration.
	 */
	private AbstractFormulaRange range( final Class<?> clazz, final boolean ownTable, final boolean finish ) throws ParseException, TermException
	{
		skip();
		final int start = pos;
		final Matrix prefixTable = tablePrefix();
		final Matrix rangeTable = prefixTable != null ? prefixTable : table;
		// Ranges that must stay in the formula's matrix fail when their prefix names another one.
		if( ownTable && rangeTable != table )
			throw semantic( "The range must be in matrix " + table.getName() );
		final boolean rhs = AbstractRHSRange.class.isAssignableFrom( clazz );
		// Only a right-side range in another matrix keeps MATRIX :: inside its own span; otherwise
		// that text stays in the prefix.
		final int spanStart = rhs && prefixTable != null && prefixTable != table ? start : pos;
		// The from coordinate may be empty only after a matrix prefix, so MATRIX :: alone means
		// that whole matrix; the to coordinate may always be empty.
		final FormulaNodeCoordinate from = coordinate( rangeTable, prefixTable != null );
		FormulaNodeCoordinate to = null;
		if( take( ".." ) )
			to = coordinate( rangeTable, true );
		final AbstractFormulaRange range;
		try
		{
			// Each range class needs an accessible no-argument constructor; otherwise the failure
			// surfaces as an IllegalStateException, not as a ParseException.
			range = (AbstractFormulaRange) clazz.getDeclaredConstructor().newInstance();
		}
		catch( final ReflectiveOperationException e )
		{
			throw new IllegalStateException( "Cannot create range " + clazz.getName(), e );
		}
		range.initialize( context, from );
		if( to != null )
			range.setTo( to );
		// Runs after both ends are set, so it checks the complete range.
		range.checkForErrors();
		if( rhs )
			((AbstractRHSRange) range).setIsIntertableRange( rangeTable != table );
		// Without a context the range is built but gets no prefix and does not move regenerated.
		if( finish && context != null )
		{
			range.setUserFormulaPrefix( text.substring( regenerated, spanStart ) );
			done( range );
		}
		lastSpanStart = spanStart;
		return range;
	}

	/**
	 * Reads : alone (the whole matrix), or [:] REF {: REF}; nothing at all only when allowed.
	 */
	private FormulaNodeCoordinate coordinate( final Matrix rangeTable, final boolean emptyAllowed ) throws ParseException, TermException
	{
		final FormulaNodeCoordinate coordinate = new FormulaNodeCoordinate( rangeTable );
		// A leading colon with no name after it returns the empty coordinate, which is the whole
		// matrix.
		final boolean colon = takeColon();
		Name name = nodeName();
		if( name == null )
		{
			// Without a leading colon, and with no matrix prefix before from, a missing name is an
			// error.
			if( !colon && !emptyAllowed )
				throw error( "a range" );
			return coordinate;
		}
		for( ;; )
		{
			coordinate.addNodeReference( reference( rangeTable, name ) );
			// Each further colon adds one more node reference, and a colon must be followed by a
			// name.
			if( !takeColon() )
				return coordinate;
			name = nodeName();
			if( name == null )
				throw error( "a name" );
		}
	}

	private NodeReference reference( final Matrix rangeTable, final Name name ) throws ParseException
	{
		final NodeReference reference = new NodeReference();
		reference.setNode( rangeTable, name.key, name.levels );
		// [~next+2] gives soft, base next and offset 2; [first] gives offset 0; [prev-1] gives -1;
		// [3] has no base, so its number is required and gives offset 3.
		if( take( "[", LEFT_BRACKET ) )
		{
			final boolean soft = take( "~", SOFT );
			NodeReference.RefType base = NodeReference.RefType.cNone;
			skip();
			for( int ct = 0; ct < cBases.length; ct++ )
			{
				// atWord needs a whole word, so a base label followed by more word characters is
				// not taken as that base.
				if( atWord( cBases[ct].getLabel() ) )
				{
					base = cBases[ct];
					take( cBases[ct].getLabel(), FIRST + ct );
					break;
				}
			}
			int offset = 0;
			final boolean minus = take( "-", OFFSET_SIGN );
			if( minus || take( "+", OFFSET_SIGN ) || base == NodeReference.RefType.cNone )
				offset = minus ? -digits() : digits();
			expect( "]", RIGHT_BRACKET );
			reference.setSoft( soft );
			reference.setOffsetBase( base );
			reference.setOffset( offset );
		}
		return reference;
	}

	/**
	 * Reads MATRIX :: when the text starts so and returns that matrix; else reads nothing.
	 */
	private Matrix tablePrefix() throws ParseException
	{
		skip();
		final int start = pos;
		// The read is saved so a name not followed by :: is read again by the caller as a node or
		// category name.
		final int[] state = save();
		final String name = section();
		if( name == null || !take( "::" ) )
		{
			restore( state );
			return null;
		}
		// The own matrix is matched case-insensitively and returned as is; callers compare the
		// result with table to tell their own matrix from another.
		if( name.equalsIgnoreCase( table.getName() ) )
			return table;
		// Other matrices are found through the model; with no model every other name is reported
		// as missing.
		final Matrix other = table.getModel() == null ? null : table.getModel().getMatrixNamed( name );
		if( other == null )
			throw semantic( "There is no matrix named " + name );
		return other;
	}

	// expressions -------------------------------------------------------------------------------

	private Term expression() throws ParseException, TermException
	{
		// Each level loops, so binary operators group to the left: a #or# b #or# c becomes
		// or(or(a, b), c).
		Term term = and();
		while( take( "#or#", OR ) )
			term = call( "or", term, and() );
		return term;
	}

	private Term and() throws ParseException, TermException
	{
		Term term = not();
		while( take( "#and#", AND ) )
			term = call( "and", term, not() );
		return term;
	}

	private Term not() throws ParseException, TermException
	{
		// #not# recurses into itself, so #not# #not# x nests two calls.
		if( take( "#not#", NOT ) )
			return call( "Unary#not#", not() );
		return comparison();
	}

	private Term comparison() throws ParseException, TermException
	{
		Term term = concatenation();
		for( ;; )
		{
			final String operator;
			// Two-character operators are tried before < and > so that <= is not read as < then =;
			// == and = both become the "=" function, while <> and != keep their own names.
			if( take( "<>", NE ) )
				operator = "<>";
			else if( take( "!=", NE ) )
				operator = "!=";
			else if( take( "<=", LTE ) )
				operator = "<=";
			else if( take( ">=", GTE ) )
				operator = ">=";
			else if( take( "==", HARD_EQ ) || take( "=", EQ ) )
				operator = "=";
			else if( take( "<", LT ) )
				operator = "<";
			else if( take( ">", GT ) )
				operator = ">";
			else
				return term;
			term = call( operator, term, concatenation() );
		}
	}

	private Term concatenation() throws ParseException, TermException
	{
		Term term = additive();
		while( take( "&", CONCAT ) )
			term = call( "&", term, additive() );
		return term;
	}

	private Term additive() throws ParseException, TermException
	{
		Term term = multiplicative();
		for( ;; )
		{
			// + and - get their token kinds from tokenImage through take(image).
			if( take( "+" ) )
				term = call( "+", term, multiplicative() );
			else if( take( "-" ) )
				term = call( "-", term, multiplicative() );
			else
				return term;
		}
	}

	private Term multiplicative() throws ParseException, TermException
	{
		Term term = unary();
		for( ;; )
		{
			if( take( "*" ) )
				term = call( "*", term, unary() );
			else if( take( "/" ) )
				term = call( "/", term, unary() );
			else
				return term;
		}
	}

	private Term unary() throws ParseException, TermException
	{
		// Unary minus applies to a whole power: -2^2 becomes Unary-(^(2, 2)); a unary plus is
		// dropped.
		if( take( "-" ) )
			return call( "Unary-", unary() );
		if( take( "+" ) )
			return unary();
		final Term term = primary();
		// The right operand of ^ is read by unary(), so powers group to the right: 2^3^2 is
		// 2^(3^2).
		if( take( "^" ) )
			return call( "^", term, unary() );
		return term;
	}

	private Term primary() throws ParseException, TermException
	{
		skip();
		if( pos >= text.length() )
			throw error( "an expression" );
		final char c = text.charAt( pos );
		// A digit, or a dot followed by a digit, starts a number, so .5 is a number and a lone dot
		// is not.
		if( Character.isDigit( c ) || (c == '.' && pos + 1 < text.length() && Character.isDigit( text.charAt( pos + 1 ) )) )
			return number();
		if( c == '"' )
			return ValueTerm.stringTerm( string() );
		if( take( "(" ) )
		{
			final Term term = expression();
			expect( ")" );
			return term;
		}
		// #true# and #false# are tried before the bare # of an index term.
		if( take( "#true#", TRUE ) )
			return (Term) ValueTerm.cFactory.create( ValueFactory.cTrue );
		if( take( "#false#", FALSE ) )
			return (Term) ValueTerm.cFactory.create( ValueFactory.cFalse );
		// @@ is tried before @ for the same reason.
		if( take( "@@", DIRECT_NAME ) )
			return directName();
		if( take( "@", ITEM_NAME ) )
			return meta();
		if( take( "#", ITEM_INDEX ) )
			return index();
		if( take( "$" ) )
			return new EnvironmentVariableTerm( variable() );
		if( take( "!" ) )
			return link();
		// Unary-( and Unary#not#( written out call those functions directly; matched
		// case-insensitively and only when ( follows at once.
		for( final String operator : new String[] { "Unary-", "Unary#not#" } )
		{
			if( text.regionMatches( true, pos, operator + "(", 0, operator.length() + 1 ) )
			{
				pos += operator.length();
				return arguments( new FunctionTerm( table.getModel(), operator ) );
			}
		}
		if( isNameStart( c ) )
		{
			// A phrase followed by ( (blanks and comments may stand between) is a function call;
			// otherwise the read is undone and the same text is read again as a range.
			final int[] state = save();
			final String name = phrase();
			if( at( "(" ) )
				return arguments( new FunctionTerm( table.getModel(), name ) );
			restore( state );
		}
		// A name, quoted name or leading colon starts a range of rhsClass; only FormulaRHSRange
		// instances are added to the formula's right-side ranges.
		if( isNameStart( c ) || c == '\'' || c == ':' )
		{
			final AbstractRHSRange range = (AbstractRHSRange) range( rhsClass, false, true );
			if( formula != null && range instanceof FormulaRHSRange )
				formula.addRightHandSideRange( (FormulaRHSRange) range );
			return new RangeTerm( range );
		}
		throw error( "an expression" );
	}

	/**
	 * Reads ( [argument {, argument}] ) into the function; an empty argument is an EmptyTerm.
	 */
	private Term arguments( final FunctionTerm function ) throws ParseException, TermException
	{
		expect( "(" );
		if( take( ")" ) )
			return function;
		do
		{
			skip();
			// A comma or ) where an argument would start gives EmptyTerm(true): f(,2) has the
			// arguments EmptyTerm and 2, f(1,) has 1 and EmptyTerm, and f() has none.
			final boolean empty = pos < text.length() && (text.charAt( pos ) == ',' || text.charAt( pos ) == ')');
			function.addArgument( empty ? new EmptyTerm( true ) : expression() );
		}
		while( take( ",", ARGUMENT_SEPARATOR ) );
		expect( ")" );
		return function;
	}

	private Term call( final String function, final Term... arguments ) throws ParseException, TermException
	{
		// Every operator, the prefix ones included, becomes a FunctionTerm looked up by name in
		// the table's model.
		final FunctionTerm term = new FunctionTerm( table.getModel(), function );
		for( final Term argument : arguments )
			term.addArgument( argument );
		return term;
	}

	private Term number() throws ParseException
	{
		final int start = pos;
		// Hex literals are passed on as decimal text, so 0x1F becomes "31"; 0x with no digits, or
		// a value beyond the long range, fails as Not a number.
		if( text.startsWith( "0x", pos ) || text.startsWith( "0X", pos ) )
		{
			pos += 2;
			while( pos < text.length() && Character.digit( text.charAt( pos ), 16 ) >= 0 )
				pos++;
			mark( HEX_LITERAL, start );
			try
			{
				return ValueTerm.numberTerm( Long.toString( Long.parseLong( text.substring( start + 2, pos ), 16 ) ) );
			}
			catch( final NumberFormatException e )
			{
				throw semantic( "Not a number: " + text.substring( start, pos ) );
			}
		}
		int kind = INTEGER_LITERAL;
		while( pos < text.length() && Character.isDigit( text.charAt( pos ) ) )
			pos++;
		// A dot followed by another dot is the range operator, not a decimal point, so in 1..5 the
		// number read is 1.
		if( pos < text.length() && text.charAt( pos ) == '.' && !text.startsWith( "..", pos ) )
		{
			kind = DECIMAL_LITERAL;
			pos++;
			while( pos < text.length() && Character.isDigit( text.charAt( pos ) ) )
				pos++;
		}
		// An e counts as an exponent only when digits follow it, an optional sign allowed: 2e5 and
		// 2e-5 are floating literals, while in 2ex the e is left unread.
		if( pos + 1 < text.length() && Character.toLowerCase( text.charAt( pos ) ) == 'e' )
		{
			int exponent = pos + 1;
			if( text.charAt( exponent ) == '+' || text.charAt( exponent ) == '-' )
				exponent++;
			if( exponent < text.length() && Character.isDigit( text.charAt( exponent ) ) )
			{
				kind = FLOATING_POINT_LITERAL;
				pos = exponent;
				while( pos < text.length() && Character.isDigit( text.charAt( pos ) ) )
					pos++;
			}
		}
		// A trailing % stays in the literal text passed to numberTerm, so 1.5e-3% is passed whole.
		if( pos < text.length() && text.charAt( pos ) == '%' )
			pos++;
		mark( kind, start );
		return ValueTerm.numberTerm( text.substring( start, pos ) );
	}

	/**
	 * Reads "..." where a backslash takes the next character as it is.
	 */
	private String string()
	{
		final int start = pos++;
		final StringBuilder value = new StringBuilder();
		for( ;; )
		{
			if( pos >= text.length() )
				throw lexical( "Unclosed string", start );
			// A backslash keeps the next character as it is, so "a\"b" reads a"b; running out of
			// text before the closing quote is a lexical error placed at the opening quote.
			final char c = text.charAt( pos++ );
			if( c == '"' )
				break;
			if( c == '\\' && pos < text.length() )
				value.append( text.charAt( pos++ ) );
			else
				value.append( c );
		}
		// mark runs after the loop, so the recorded piece covers both quotes.
		mark( STRING_LITERAL, start );
		return value.toString();
	}

	private Term directName() throws ParseException, TermException
	{
		skip();
		final int start = pos;
		final Matrix prefixTable = tablePrefix();
		// As in range, a prefix naming another matrix belongs to the term's own span, while one
		// naming this matrix stays in the prefix text.
		final int spanStart = prefixTable != null && prefixTable != table ? start : pos;
		final Name name = nodeName();
		if( name == null )
			throw error( "a name" );
		// Only name.key is passed, so a dotted name goes to the term in its escaped form.
		final DirectNameTerm term = DirectNameTerm.createDirectNameTerm( prefixTable != null ? prefixTable : table, name.key, prefix( spanStart ) );
		done( term );
		return term;
	}

	/**
	 * After @: item(C), id(C), silent(C), level(C, from[, to]) or level(C, *), descriptor(C, d)
	 * joined by colons; or the old form [MATRIX ::] C, (C) for silent, C{d} for a descriptor.
	 */
	private Term meta() throws ParseException, TermException
	{
		skip();
		final int start = pos;
		final List<DimensionFunctionElement> elements = new ArrayList<>();
		// Lookahead: the new form starts with one of the meta words followed by (; the read is
		// undone either way, so each branch reads from the start.
		final int[] state = save();
		final String word = phrase();
		final boolean newForm = word != null && metaWord( word ) >= 0 && take( "(" );
		restore( state );
		final DimensionFunctionTerm term;
		if( newForm )
		{
			do
				elements.add( metaElement() );
			while( takeColon() );
			// The new form passes no matrix to the term; each element carries its own, since every
			// element may have its own MATRIX :: prefix.
			term = new DimensionFunctionTerm( null, elements, prefix( start ) );
		}
		else
		{
			final Matrix prefixTable = tablePrefix();
			final Matrix termTable = prefixTable != null ? prefixTable : table;
			final int spanStart = prefixTable != null && prefixTable != table ? start : pos;
			do
			{
				if( take( "(" ) )
				{
					// In the old form (C) is silent, C{d} is a descriptor and a bare C is an item
					// name: @Region:(Year) gives ItemNameOLD for Region and then SilentOLD for
					// Year.
					elements.add( new DimensionFunctionElement.SilentOLD( termTable, category( termTable ) ) );
					expect( ")" );
				}
				else
				{
					final Category category = category( termTable );
					if( take( "{" ) )
					{
						skip();
						final String descriptor = section();
						if( descriptor == null )
							throw error( "a descriptor name" );
						expect( "}" );
						elements.add( new DimensionFunctionElement.DescriptorOLD( termTable, category, descriptor ) );
					}
					else
						elements.add( new DimensionFunctionElement.ItemNameOLD( termTable, category ) );
				}
			}
			while( takeColon() );
			// Every old-form element uses the one matrix read before the first element.
			term = new DimensionFunctionTerm( termTable, elements, prefix( spanStart ) );
		}
		done( term );
		return term;
	}

	private DimensionFunctionElement metaElement() throws ParseException, TermException
	{
		skip();
		final int start = pos;
		final String word = phrase();
		final int which = word == null ? -1 : metaWord( word );
		if( which < 0 )
			throw error( "item, descriptor, level, id or silent" );
		// The token kind is META_ITEM plus the word's index in cMetaWords.
		mark( META_ITEM + which, start );
		expect( "(" );
		final Matrix prefixTable = tablePrefix();
		final Matrix categoryTable = prefixTable != null ? prefixTable : table;
		final Category category = category( categoryTable );
		final DimensionFunctionElement element;
		switch( which )
		{
			case 0:
				element = new DimensionFunctionElement.ItemName( categoryTable, category );
				break;
			case 1:
				expect( ",", ARGUMENT_SEPARATOR );
				skip();
				final String descriptor = section();
				if( descriptor == null )
					throw error( "a descriptor name" );
				element = new DimensionFunctionElement.Descriptor( categoryTable, category, descriptor );
				break;
			case 2:
				expect( ",", ARGUMENT_SEPARATOR );
				// level(C, *) gives from 1 and to -1, level(C, 2) gives 2 to 2, and level(C, 1, 3)
				// gives 1 to 3; integer() also allows a leading minus.
				int from = 1;
				int to = -1;
				if( !take( "*" ) )
				{
					from = integer();
					to = take( ",", ARGUMENT_SEPARATOR ) ? integer() : from;
				}
				element = new DimensionFunctionElement.Level( categoryTable, category, from, to );
				break;
			case 3:
				element = new DimensionFunctionElement.MinimumName( categoryTable, category );
				break;
			// Index 4, silent, is the only case left.
			default:
				element = new DimensionFunctionElement.Silent( categoryTable, category );
		}
		expect( ")" );
		return element;
	}

	/**
	 * After #: [MATRIX ::] nodes joined by colons, (N) for a silent one.
	 */
	private Term index() throws ParseException, TermException
	{
		skip();
		final int start = pos;
		final Matrix prefixTable = tablePrefix();
		final Matrix termTable = prefixTable != null ? prefixTable : table;
		final int spanStart = prefixTable != null && prefixTable != table ? start : pos;
		final List<CategoryNode> nodes = new ArrayList<>();
		final List<CategoryNode> silent = new ArrayList<>();
		// Nodes in parentheses are silent and kept apart from the others: #A:(B):C gives the nodes
		// A and C and the silent node B.
		do
		{
			if( take( "(" ) )
			{
				silent.add( node( termTable ) );
				expect( ")" );
			}
			else
				nodes.add( node( termTable ) );
		}
		while( takeColon() );
		// The matrix comes from one optional prefix before the first node and holds for all of
		// them.
		final DimensionIndexTerm term = new DimensionIndexTerm( termTable, nodes, silent, prefix( spanStart ) );
		done( term );
		return term;
	}

	private String variable() throws ParseException
	{
		final int start = pos;
		// $'net sales' takes a quoted name; otherwise the run of word characters is taken, so a $
		// followed by anything else is an error.
		String name = quoted();
		if( name == null )
		{
			while( pos < text.length() && isWordChar( text.charAt( pos ) ) )
				pos++;
			name = text.substring( start, pos );
		}
		if( name.isEmpty() )
			throw error( "a variable name" );
		mark( PHRASE, start );
		return name;
	}

	/**
	 * After !: path!moniker, where the moniker is MATRIX::RANGE of the linked model.
	 */
	private Term link() throws ParseException, TermException
	{
		// The path is everything up to the next !, blanks included; with no closing ! the link is
		// an error.
		final int end = text.indexOf( '!', pos );
		if( end < 0 )
			throw error( "!path!matrix::range" );
		final String path = text.substring( pos, end );
		final int pathStart = pos;
		pos = end + 1;
		mark( PATH, pathStart );
		final int start = pos;
		// The moniker runs over quoted names, bracketed offsets, word characters, colons and dots,
		// and over blanks only where another word (not skip, using or as) follows.
		while( pos < text.length() )
		{
			final char c = text.charAt( pos );
			if( c == '\'' )
				quoted();
			else if( c == '[' && text.indexOf( ']', pos ) > 0 )
				pos = text.indexOf( ']', pos ) + 1;
			else if( isWordChar( c ) || c == ':' || c == '.' )
				pos++;
			else if( (c == ' ' || c == '\t') && wordFollows( pos ) )
				pos = skipBlanks( pos );
			else
				break;
		}
		mark( MONIKER, start );
		// Both parts are trimmed; a link is not a regenerating part, so its text stays inside the
		// next prefix or the tail.
		return LinkTerm.createLink( -1, path.trim(), text.substring( start, pos ).trim() );
	}

	// names -----------------------------------------------------------------------------------

	private Name nodeName() throws ParseException
	{
		skip();
		final int start = pos;
		final String first = section();
		if( first == null )
			return null;
		final Name name = new Name();
		name.plain = first;
		// A.B.C gives plain A, the escaped parts joined by dots as key, and levels 3; blanks or
		// comments may stand around a dot, but .. ends the name, so A..B stays a range.
		final StringBuilder key = new StringBuilder( QInternalNode.Util.escapeName( first ) );
		name.levels = 1;
		int end = pos;
		while( at( "." ) && !at( ".." ) )
		{
			pos++;
			skip();
			final String next = section();
			if( next == null )
				throw error( "a name" );
			key.append( '.' ).append( QInternalNode.Util.escapeName( next ) );
			name.levels++;
			// end keeps the offset after the last part, because at() skips blanks past it.
			end = pos;
		}
		name.key = key.toString();
		// The last piece becomes the whole dotted name, replacing the single part that section
		// marked, so done() and error tokens cover all of it.
		lastKind = PHRASE;
		lastStart = start;
		lastEnd = end;
		return name;
	}

	private CategoryNode node( final Matrix nodeTable ) throws ParseException
	{
		final Name name = nodeName();
		if( name == null )
			throw error( "a name" );
		// The escaped key is looked up in the given matrix; a null result is reported as no single
		// node of that name.
		final CategoryNode node = nodeTable.getNodeNamed( name.key );
		if( node == null )
			throw semantic( "There is no single node named " + name.key + " in matrix " + nodeTable.getName() );
		return node;
	}

	private Category category( final Matrix categoryTable ) throws ParseException
	{
		skip();
		final String name = section();
		if( name == null )
			throw error( "a category name" );
		final Category category = categoryTable.getCategoryNamed( name );
		if( category == null )
			throw semantic( "There is no category named " + name + " in matrix " + categoryTable.getName() );
		return category;
	}

	/**
	 * One part of a name as its plain text, or null when none starts here.
	 */
	private String section()
	{
		// A quoted name wins when the text starts with a quote.
		final String name = quoted();
		return name != null ? name : phrase();
	}

	private String quoted()
	{
		if( pos >= text.length() || text.charAt( pos ) != '\'' )
			return null;
		final int start = pos++;
		final StringBuilder name = new StringBuilder();
		for( ;; )
		{
			if( pos >= text.length() )
				throw lexical( "Unclosed quoted name", start );
			final char c = text.charAt( pos++ );
			// A doubled quote inside stands for one quote, so 'it''s' reads it's; a single quote
			// ends the name.
			if( c == '\'' )
			{
				if( pos >= text.length() || text.charAt( pos ) != '\'' )
					break;
				pos++;
			}
			name.append( c );
		}
		mark( QUOTED_NAME, start );
		return name.toString();
	}

	/**
	 * Words of name characters joined by blanks, '' standing for a quote and a backslash taking the next
	 * character as it is (escaped names); a following word skip, using or as is not taken.
	 */
	private String phrase()
	{
		if( pos >= text.length() || !isNameStart( text.charAt( pos ) ) )
			return null;
		final int start = pos;
		final StringBuilder name = new StringBuilder();
		for( ;; )
		{
			while( pos < text.length() )
			{
				final char c = text.charAt( pos );
				// Escapes are checked before isWordChar, so '' adds one quote and a backslash adds
				// the next character even when that character would end a word.
				if( (c == '\'' && pos + 1 < text.length() && text.charAt( pos + 1 ) == '\'') || (c == '\\' && pos + 1 < text.length()) )
				{
					name.append( text.charAt( pos + 1 ) );
					pos += 2;
				}
				else if( isWordChar( c ) )
				{
					name.append( c );
					pos++;
				}
				else
					break;
			}
			// The blank run between words is copied as written, spaces and tabs alike, and words
			// after the first may begin with a digit.
			if( !wordFollows( pos ) )
				break;
			final int next = skipBlanks( pos );
			name.append( text, pos, next );
			pos = next;
		}
		mark( PHRASE, start );
		return name.toString();
	}

	private boolean wordFollows( final int offset )
	{
		final int next = skipBlanks( offset );
		// True only when one or more blanks lead to a word character that does not begin a whole
		// word skip, using or as; the word usingX does not stop a phrase.
		if( next == offset || next >= text.length() || !isWordChar( text.charAt( next ) ) )
			return false;
		for( final String word : cPhraseEnds )
		{
			final int end = next + word.length();
			if( text.regionMatches( true, next, word, 0, word.length() ) && (end >= text.length() || !isWordChar( text.charAt( end ) )) )
				return false;
		}
		return true;
	}

	private int skipBlanks( int offset )
	{
		while( offset < text.length() && (text.charAt( offset ) == ' ' || text.charAt( offset ) == '\t') )
			offset++;
		return offset;
	}

	private static boolean isWordChar( final char c )
	{
		// Quotes, whitespace and control characters never belong to a word, whatever NameQuoter
		// allows.
		return c != '\'' && !Character.isWhitespace( c ) && !Character.isISOControl( c ) && NameQuoter.isNameCharacter( c, false );
	}

	private static boolean isNameStart( final char c )
	{
		// A phrase cannot begin with a digit or $, so numbers and variables are not taken as
		// names.
		return isWordChar( c ) && !Character.isDigit( c ) && c != '$';
	}

	private static int metaWord( final String word )
	{
		for( int ct = 0; ct < cMetaWords.length; ct++ )
		{
			if( cMetaWords[ct].equalsIgnoreCase( word ) )
				return ct;
		}
		return -1;
	}

	private int digits() throws ParseException
	{
		skip();
		final int start = pos;
		while( pos < text.length() && Character.isDigit( text.charAt( pos ) ) )
			pos++;
		// Only unsigned digits are read here; a value beyond the int range reports Number too
		// large.
		if( pos == start )
			throw error( "a number" );
		mark( OFFSET, start );
		try
		{
			return Integer.parseInt( text.substring( start, pos ) );
		}
		catch( final NumberFormatException e )
		{
			throw semantic( "Number too large: " + text.substring( start, pos ) );
		}
	}

	private int integer() throws ParseException
	{
		return take( "-", OFFSET_SIGN ) ? -digits() : digits();
	}

	// regeneration ------------------------------------------------------------------------------

	private String prefix( final int spanStart )
	{
		// Null without a context, so terms built outside an expression context get no prefix.
		return context == null ? null : text.substring( regenerated, spanStart );
	}

	private void done( final AbstractFormulaRange part )
	{
		// lastEnd is the end of the part's final piece, so the next prefix starts just after it.
		regenerated = lastEnd;
		if( formula != null )
			formula.registerFormulaRegenerator( part );
	}

	private void done( final DirectNameTerm part )
	{
		regenerated = lastEnd;
		if( formula != null )
			formula.registerFormulaRegenerator( part );
	}

	private void done( final DimensionInfoTerm part )
	{
		regenerated = lastEnd;
		if( formula != null )
			formula.registerFormulaRegenerator( part );
	}

	// reading -----------------------------------------------------------------------------------

	/**
	 * Steps over blanks and comments.
	 */
	private void skip()
	{
		for( ;; )
		{
			while( pos < text.length() && Character.isWhitespace( text.charAt( pos ) ) )
				pos++;
			if( text.startsWith( "//", pos ) )
			{
				final int end = text.indexOf( '\n', pos );
				pos = end < 0 ? text.length() : end;
			}
			else if( text.startsWith( "/*", pos ) )
			{
				final int end = text.indexOf( "*/", pos + 2 );
				if( end < 0 )
					throw lexical( "Unclosed comment", pos );
				pos = end + 2;
			}
			else
				return;
		}
	}

	private boolean at( final String image )
	{
		skip();
		// Matches case-insensitively after skipping, so #OR#, USING and Skip match too; the image
		// itself is not consumed.
		return text.regionMatches( true, pos, image, 0, image.length() );
	}

	private boolean atWord( final String word )
	{
		final int end = pos + word.length();
		// Whole-word check: the character after the word must not be a word character.
		return at( word ) && (end >= text.length() || !isWordChar( text.charAt( end ) ));
	}

	private boolean atClauseEnd()
	{
		skip();
		// The points where an expression ends: the end of the text, using or skip.
		return pos >= text.length() || atWord( "using" ) || atWord( "skip" );
	}

	private boolean take( final String image, final int kind )
	{
		if( !at( image ) )
			return false;
		final int start = pos;
		pos += image.length();
		// mark runs before any further skip, so lastEnd is the exact end of the image.
		mark( kind, start );
		return true;
	}

	/**
	 * Takes a token whose kind is the place of its quoted image in tokenImage.
	 */
	private boolean take( final String image )
	{
		return take( image, kind( image ) );
	}

	private static int kind( final String image )
	{
		// Token images are listed with their quotes, so + is found as "+"; an image that is not
		// listed gets the kind EOF.
		final String quoted = '"' + image + '"';
		for( int ct = 0; ct < tokenImage.length; ct++ )
		{
			if( tokenImage[ct].equals( quoted ) )
				return ct;
		}
		return EOF;
	}

	private boolean takeWord( final String word, final int kind )
	{
		return atWord( word ) && take( word, kind );
	}

	/**
	 * A single colon, not the :: of a matrix name.
	 */
	private boolean takeColon()
	{
		// Without the :: check, MATRIX::NAME would be read as two single colons.
		return !at( "::" ) && take( ":" );
	}

	private void expect( final String image ) throws ParseException
	{
		expect( image, kind( image ) );
	}

	private void expect( final String image, final int kind ) throws ParseException
	{
		if( !take( image, kind ) )
			throw error( "\"" + image + "\"" );
	}

	private void expectEnd() throws ParseException
	{
		skip();
		if( pos < text.length() )
			throw error( "the end of the text" );
	}

	private void mark( final int kind, final int start )
	{
		lastKind = kind;
		lastStart = start;
		// lastEnd is pos at the time of the call, so callers mark right after consuming and before
		// skipping.
		lastEnd = pos;
	}

	private int[] save()
	{
		// Only the cursor and last-piece fields are saved; regenerated is not, so a lookahead that
		// is undone must not call done.
		return new int[] { pos, lastKind, lastStart, lastEnd };
	}

	private void restore( final int[] state )
	{
		pos = state[0];
		lastKind = state[1];
		lastStart = state[2];
		lastEnd = state[3];
	}

	// errors ------------------------------------------------------------------------------------

	private ParseException error( final String expected )
	{
		skip();
		int end = pos;
		// The message shows at most 20 non-blank characters from the current position, or <EOF> at
		// the end.
		while( end < text.length() && end - pos < 20 && !Character.isWhitespace( text.charAt( end ) ) )
			end++;
		final int[] place = lineColumn( pos );
		// The token attached is the last piece read, not the unexpected text; parse() uses its end
		// as the error position.
		return new ParseException( "Encountered \"" + (pos >= text.length() ? "<EOF>" : text.substring( pos, end )) + "\" at line " + place[0]
			+ ", column " + place[1] + ". Was expecting " + expected + ".", currentToken() );
	}

	private ParseException semantic( final String message )
	{
		return new ParseException( message, currentToken() );
	}

	private TokenMgrError lexical( final String message, final int at )
	{
		final int[] place = lineColumn( at );
		// A lexical error carries its place only in its message text.
		return new TokenMgrError( message + " at line " + place[0] + ", column " + place[1] + "." );
	}

	/**
	 * Gives the exception the last piece read as its current token, when it has none.
	 */
	private ParseException located( final ParseException e )
	{
		// An exception that already has a token keeps it.
		if( e.currentToken == null )
			e.currentToken = currentToken();
		return e;
	}

	private Token currentToken()
	{
		final Token token = new Token( lastKind, text.substring( lastStart, lastEnd ) );
		final int[] begin = lineColumn( lastStart );
		token.beginLine = begin[0];
		token.beginColumn = begin[1];
		// When nothing has been read yet, endLine is 1 and endColumn keeps the Token's own value.
		if( lastEnd > 0 )
		{
			// The end is the last character of the piece (lastEnd - 1), an inclusive line and
			// column that calculatePosition turns back into the offset after it.
			final int[] end = lineColumn( lastEnd - 1 );
			token.endLine = end[0];
			token.endColumn = end[1];
		}
		else
			token.endLine = 1;
		return token;
	}

	private int[] lineColumn( final int offset )
	{
		int line = 1;
		int lineStart = 0;
		for( int ct = 0; ct < offset && ct < text.length(); ct++ )
		{
			if( text.charAt( ct ) == '\n' )
			{
				line++;
				lineStart = ct + 1;
			}
		}
		return new int[] { line, offset - lineStart + 1 };
	}
}
