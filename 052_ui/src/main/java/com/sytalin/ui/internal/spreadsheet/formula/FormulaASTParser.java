package com.sytalin.ui.internal.spreadsheet.formula;

import com.sytalin.engine.internal.matrix.Matrix;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Parses formula text that is still being typed into a {@link FormulaSyntaxTree}, tolerating text
 * cut anywhere. Completion reads the last node: what kind of thing is being typed there and the
 * text typed so far (its token). The language is that of the engine's formula parser:
 * <pre>
 * formula := [in RANGE ,] RANGE = expression [using RANGE as [MATRIX ::] CATEGORY {, ...}] [skip RANGE {, RANGE}]
 * RANGE   := [MATRIX ::] REF {: REF} [.. ...]     REF := NAME {. NAME} ['[' first|last|this|next|prev|~next|~prev ']']
 * </pre>
 * Names are words joined by single spaces or 'quoted'; "@" starts a meta function, "#" a group,
 * "@@" a direct name, "$" a variable. The keywords "@", "#" and "[" keep the text typed after them
 * in the completion's view, so the node after them is the keyword itself.
 */
public class FormulaASTParser implements FormulaASTParserConstants
{
	private final String text;
	private final Matrix matrix;
	private final FormulaSyntaxTree tree = new FormulaSyntaxTree();
	/** The open nodes; new nodes are added to the top one */
	private final Deque<SyntaxTreeNode> open = new ArrayDeque<>();
	private int pos;
	private SyntaxTreeNode clause;

	/**
	 * Parses a whole formula.
	 * @param matrix the matrix the formula belongs to, or null
	 */
	public static FormulaSyntaxTree parse( final Matrix matrix, final String text )
	{
		final FormulaASTParser parser = new FormulaASTParser( matrix, text );
		parser.formula();
		return parser.tree;
	}

	/**
	 * Parses an expression (the right hand side of a formula) alone.
	 * @param rootType the type of the root node, null for TERM
	 */
	public static FormulaSyntaxTree parseTerm( final Matrix matrix, final String text, final SyntaxTreeNode.Type rootType )
	{
		final FormulaASTParser parser = new FormulaASTParser( matrix, text );
		parser.clause = new SyntaxTreeNode( rootType != null ? rootType : SyntaxTreeNode.Type.TERM );
		parser.tree.setRhsTerm( parser.clause );
		parser.open.push( parser.clause );
		parser.items( false );
		parser.tree.setParsePostion( parser.pos );
		return parser.tree;
	}

	private FormulaASTParser( final Matrix matrix, final String text )
	{
		this.matrix = matrix;
		this.text = text == null ? "" : text;
	}

	private void formula()
	{
		skipSpace();
		if( startsWithWord( "in" ) )
		{
			clause = new SyntaxTreeNode( SyntaxTreeNode.Type.IN_CLAUSE );
			tree.setInClause( clause );
			open.push( clause );
			clause.add( new SyntaxTreeNode( SyntaxTreeNode.Type.KEYWORD, "in" ) );
			pos += 2;
			if( !items( true ) || !consume( ',' ) )
			{
				finish();
				return;
			}
			open.clear();
		}
		clause = new SyntaxTreeNode( SyntaxTreeNode.Type.LHS );
		tree.setLhsRange( clause );
		open.push( clause );
		if( !items( true ) || !consume( '=' ) )
		{
			finish();
			return;
		}
		open.clear();
		clause = new SyntaxTreeNode( SyntaxTreeNode.Type.RHS );
		tree.setRhsTerm( clause );
		open.push( clause );
		clause.add( new SyntaxTreeNode( SyntaxTreeNode.Type.TERM ) );
		boolean more = items( false );
		// items stopped at "using" or "skip", or at a top-level "=" that ends the parse
		while( more && ( startsWithWord( "using" ) || startsWithWord( "skip" ) ) )
		{
			final boolean using = startsWithWord( "using" );
			open.clear();
			clause = new SyntaxTreeNode( using ? SyntaxTreeNode.Type.USING_CLAUSE : SyntaxTreeNode.Type.SKIP_CLAUSE );
			if( using )
				tree.setUsingClause( clause );
			else
				tree.setSkipClause( clause );
			open.push( clause );
			final String word = using ? "using" : "skip";
			clause.add( new SyntaxTreeNode( SyntaxTreeNode.Type.KEYWORD, word ) );
			pos += word.length();
			more = items( true );
		}
		finish();
	}

	private void finish()
	{
		tree.setParsePostion( pos );
	}

	/**
	 * Reads items into the open nodes up to the end of the text, or up to a top-level "=" (in a
	 * range clause) or "," (in the in clause), or up to "using" or "skip" after the "=".
	 *
	 * @return true when it stopped before such a separator or word, false at the end of the text
	 */
	private boolean items( final boolean ranges )
	{
		while( pos < text.length() )
		{
			final boolean space = skipSpace();
			if( pos >= text.length() )
			{
				// a space ends the name typed last: a new one starts
				if( space )
					addEmpty( ranges );
				return false;
			}
			final char c = text.charAt( pos );
			if( atTopLevel() && ( c == '=' && ranges || c == ',' && clause.getType() == SyntaxTreeNode.Type.IN_CLAUSE ) )
			{
				closeRange();
				return true;
			}
			if( ( startsWithWord( "using" ) || startsWithWord( "skip" ) ) && ( clause.getType() == SyntaxTreeNode.Type.RHS
				|| clause.getType() == SyntaxTreeNode.Type.USING_CLAUSE || clause.getType() == SyntaxTreeNode.Type.SKIP_CLAUSE ) )
				return true;
			if( startsWithWord( "as" ) )
			{
				closeRange();
				add( new SyntaxTreeNode( SyntaxTreeNode.Type.KEYWORD, "as" ) );
				pos += 2;
			}
			else if( Character.isLetter( c ) || c == '_' || c == '\'' )
				name( ranges );
			else if( Character.isDigit( c ) )
				number();
			else if( c == '"' )
				until( SyntaxTreeNode.Type.LITERAL, '"' );
			else if( text.startsWith( "//", pos ) )
				comment( "\n" );
			else if( text.startsWith( "/*", pos ) )
				comment( "*/" );
			else
				punctuation( c, ranges );
		}
		return false;
	}

	/** A node for the nothing typed after a space: a name of the kind the place takes */
	private void addEmpty( final boolean ranges )
	{
		if( inRange() || ranges )
			rangeRef( ranges ).add( new SyntaxTreeNode( SyntaxTreeNode.Type.NODE_NAME ) );
		else
			add( new SyntaxTreeNode( SyntaxTreeNode.Type.TERM ) );
	}

	/** A name: words joined by single spaces, or 'quoted' */
	private void name( final boolean ranges )
	{
		final int start = pos;
		if( text.charAt( pos ) == '\'' )
		{
			pos++;
			while( pos < text.length() && ( text.charAt( pos ) != '\'' || text.startsWith( "''", pos ) ) )
				pos += text.startsWith( "''", pos ) ? 2 : 1;
			if( pos < text.length() )
				pos++;
		}
		else
		{
			while( pos < text.length() )
			{
				while( pos < text.length() && isNameChar( text.charAt( pos ) ) )
					pos++;
				// a single space joins the next word, unless that word is a keyword
				if( pos + 1 < text.length() && text.charAt( pos ) == ' ' && isNameChar( text.charAt( pos + 1 ) ) && !startsWithWordAt( pos + 1, "as" )
					&& !startsWithWordAt( pos + 1, "using" ) && !startsWithWordAt( pos + 1, "skip" ) )
					pos++;
				else
					break;
			}
		}
		final String name = text.substring( start, pos );
		skipSpaceIfFollowedBy( "(" );
		if( pos < text.length() && text.charAt( pos ) == '(' && name.charAt( 0 ) != '\'' )
		{
			pos++;
			final SyntaxTreeNode function = new FunctionSTNode( name );
			add( function );
			open.push( function );
			function.add( new SyntaxTreeNode( SyntaxTreeNode.Type.TERM ) );
		}
		else if( text.startsWith( "::", pos ) )
		{
			final SyntaxTreeNode range = new SyntaxTreeNode( SyntaxTreeNode.Type.RANGE );
			add( range );
			open.push( range );
			range.add( new SyntaxTreeNode( SyntaxTreeNode.Type.MATRIX, name ) );
		}
		else
		{
			final boolean category = pos < text.length() && text.charAt( pos ) == '[' && ( matrix == null || matrix.getCategoryNamed( name ) != null );
			final boolean inRange = ranges || inRange() || open.peek().getType() == SyntaxTreeNode.Type.META_FUNCTION || pos < text.length() && ( text.charAt( pos ) == ':' || text.charAt( pos ) == '.' || text.charAt( pos ) == '[' );
			if( inRange )
				rangeRef( ranges ).add( new SyntaxTreeNode( category ? SyntaxTreeNode.Type.CATEGORY : SyntaxTreeNode.Type.NODE_NAME, name ) );
			else
				add( new SyntaxTreeNode( SyntaxTreeNode.Type.NAME, name ) );
		}
	}

	private void punctuation( final char c, final boolean ranges )
	{
		if( text.startsWith( "::", pos ) || text.startsWith( "..", pos ) )
		{
			rangeRef( ranges ).add( new SyntaxTreeNode( SyntaxTreeNode.Type.KEYWORD, text.substring( pos, pos + 2 ) ) );
			pos += 2;
		}
		else if( c == ':' || c == '.' )
		{
			rangeRef( ranges ).add( new SyntaxTreeNode( SyntaxTreeNode.Type.KEYWORD, String.valueOf( c ) ) );
			pos++;
		}
		else if( c == '[' )
		{
			// the recurrence keeps what is typed after "[" up to "]"
			final SyntaxTreeNode keyword = new SyntaxTreeNode( SyntaxTreeNode.Type.KEYWORD, "[" );
			rangeRef( ranges ).add( keyword );
			final int end = text.indexOf( ']', pos );
			pos = end < 0 ? text.length() : end + 1;
			if( end >= 0 )
				keyword.setType( SyntaxTreeNode.Type.RECURRENCE );
		}
		else if( text.startsWith( "@@", pos ) )
			word( SyntaxTreeNode.Type.DIRECT_NAME, 2 );
		else if( c == '@' )
		{
			final int start = pos;
			word( SyntaxTreeNode.Type.KEYWORD, 1 );
			if( pos < text.length() && text.charAt( pos ) == '(' )
			{
				pos++;
				final SyntaxTreeNode meta = open.peek().getLastNode();
				meta.setType( SyntaxTreeNode.Type.META_FUNCTION );
				meta.setToken( text.substring( start, pos - 1 ) );
				open.push( meta );
				meta.add( new SyntaxTreeNode( SyntaxTreeNode.Type.RANGE ) );
			}
		}
		else if( c == '#' )
		{
			final int end = text.indexOf( '#', pos + 1 );
			if( end > pos && text.substring( pos + 1, end ).matches( "and|or|not|true|false" ) )
			{
				pos = end + 1;
				add( new SyntaxTreeNode( SyntaxTreeNode.Type.TERM ) );
			}
			else
				word( SyntaxTreeNode.Type.KEYWORD, 1 );
		}
		else if( c == '$' )
			word( SyntaxTreeNode.Type.ENVIRONMENT_VARIABLE, 1 );
		else if( c == '!' )
			until( SyntaxTreeNode.Type.LINK, '!' );
		else if( c == '(' )
		{
			pos++;
			final SyntaxTreeNode group = new SyntaxTreeNode( SyntaxTreeNode.Type.TERM, null, ")" );
			group.setPrefix( "(" );
			add( group );
			open.push( group );
			group.add( new SyntaxTreeNode( SyntaxTreeNode.Type.TERM ) );
		}
		else if( c == ')' )
		{
			pos++;
			closeRange();
			if( open.size() > 1 )
				open.pop();
		}
		else if( c == ',' )
		{
			pos++;
			closeRange();
			final SyntaxTreeNode container = open.peek();
			if( container.getType() == SyntaxTreeNode.Type.META_FUNCTION )
				container.add( new SyntaxTreeNode( SyntaxTreeNode.Type.RANGE ) );
			else
				container.add( new SyntaxTreeNode( ranges ? SyntaxTreeNode.Type.RANGE : SyntaxTreeNode.Type.TERM ) );
		}
		else
		{
			// an operator: an operand follows
			pos++;
			closeRange();
			add( new SyntaxTreeNode( SyntaxTreeNode.Type.TERM ) );
		}
	}

	/** A node of the type holding the mark and the word after it */
	private void word( final SyntaxTreeNode.Type type, final int markLength )
	{
		final int start = pos;
		pos += markLength;
		while( pos < text.length() && isNameChar( text.charAt( pos ) ) )
			pos++;
		final String mark = text.substring( start, start + markLength );
		add( new SyntaxTreeNode( type, type == SyntaxTreeNode.Type.KEYWORD ? mark : text.substring( start, pos ) ) );
	}

	private void number()
	{
		final int start = pos;
		while( pos < text.length() && ( Character.isLetterOrDigit( text.charAt( pos ) ) || text.charAt( pos ) == '.' && !text.startsWith( "..", pos ) ) )
			pos++;
		add( new SyntaxTreeNode( SyntaxTreeNode.Type.LITERAL, text.substring( start, pos ) ) );
	}

	/** Text from a mark to the same mark, or to the end */
	private void until( final SyntaxTreeNode.Type type, final char mark )
	{
		final int end = text.indexOf( mark, pos + 1 );
		final int start = pos;
		pos = end < 0 ? text.length() : end + 1;
		add( new SyntaxTreeNode( type, text.substring( start, pos ) ) );
	}

	private void comment( final String end )
	{
		final int at = text.indexOf( end, pos + 2 );
		final int start = pos;
		pos = at < 0 ? text.length() : at + end.length();
		final SyntaxTreeNode comment = new SyntaxTreeNode( SyntaxTreeNode.Type.COMMENT, text.substring( start, pos ) );
		// a finished comment leaves the place before it as it was
		if( at < 0 )
			add( comment );
	}

	private void add( final SyntaxTreeNode node )
	{
		closeRange();
		open.peek().add( node );
	}

	/** True when no function or bracket is open, only the clause and the range being read */
	private boolean atTopLevel()
	{
		for( final SyntaxTreeNode node : open )
			if( node != clause && node.getType() != SyntaxTreeNode.Type.RANGE && node.getType() != SyntaxTreeNode.Type.RANGE_REF )
				return false;
		return true;
	}

	private boolean inRange()
	{
		final SyntaxTreeNode top = open.peek();
		return top != null && ( top.getType() == SyntaxTreeNode.Type.RANGE_REF || top.getType() == SyntaxTreeNode.Type.RANGE );
	}

	/** The open reference of a range, opening the range and the reference as needed */
	private SyntaxTreeNode rangeRef( final boolean ranges )
	{
		SyntaxTreeNode top = open.peek();
		if( top.getType() == SyntaxTreeNode.Type.RANGE_REF )
			return top;
		if( top.getType() != SyntaxTreeNode.Type.RANGE )
		{
			// a name already read at this place becomes the first part of the range
			final SyntaxTreeNode range = new SyntaxTreeNode( SyntaxTreeNode.Type.RANGE );
			final SyntaxTreeNode last = top.getChildCount() > 0 ? top.getChild( top.getChildCount() - 1 ) : null;
			final boolean takeLast = last != null && last.getType() == SyntaxTreeNode.Type.NAME;
			if( takeLast )
				top.remove( last );
			else if( last != null && ( last.getType() == SyntaxTreeNode.Type.TERM || last.getType() == SyntaxTreeNode.Type.RANGE ) && last.getToken() == null
				&& last.getChildCount() == 0 )
				top.remove( last );
			top.add( range );
			open.push( range );
			final SyntaxTreeNode ref = new SyntaxTreeNode( SyntaxTreeNode.Type.RANGE_REF );
			range.add( ref );
			open.push( ref );
			if( takeLast )
				ref.add( new SyntaxTreeNode( SyntaxTreeNode.Type.NODE_NAME, last.getToken() ) );
			return ref;
		}
		final SyntaxTreeNode ref = new SyntaxTreeNode( SyntaxTreeNode.Type.RANGE_REF );
		top.add( ref );
		open.push( ref );
		return ref;
	}

	/** Ends the range being read at a place outside it */
	private void closeRange()
	{
		if( open.peek().getType() == SyntaxTreeNode.Type.RANGE_REF && open.size() > 1 )
			open.pop();
		if( open.peek().getType() == SyntaxTreeNode.Type.RANGE && open.size() > 1 && open.peek() != clause )
			open.pop();
	}

	private boolean consume( final char c )
	{
		if( pos < text.length() && text.charAt( pos ) == c )
		{
			pos++;
			return true;
		}
		return false;
	}

	private boolean skipSpace()
	{
		final int start = pos;
		while( pos < text.length() && Character.isWhitespace( text.charAt( pos ) ) )
			pos++;
		return pos > start;
	}

	private void skipSpaceIfFollowedBy( final String next )
	{
		int at = pos;
		while( at < text.length() && text.charAt( at ) == ' ' )
			at++;
		if( text.startsWith( next, at ) )
			pos = at;
	}

	private boolean startsWithWord( final String word )
	{
		return startsWithWordAt( pos, word );
	}

	private boolean startsWithWordAt( final int at, final String word )
	{
		return text.regionMatches( true, at, word, 0, word.length() ) && ( at + word.length() >= text.length() || !isNameChar( text.charAt( at + word.length() ) ) )
			&& ( at == 0 || !isNameChar( text.charAt( at - 1 ) ) );
	}

	private static boolean isNameChar( final char c )
	{
		return Character.isLetterOrDigit( c ) || c == '_';
	}
}
