package com.dornelix.jdbc.core.internal.query.parser;

/**
 * A token of the SQL text: its kind (a _QueryParserConstants value, or the index of its image in
 * tokenImage), its text and where it stands (0-based offsets into the text, end inclusive).
 */
public class Token
{
	public final int kind;
	/**
	 * The text as written; for a quoted identifier, the name without its quotes.
	 */
	public final String image;
	public final int beginColumn;
	public final int endColumn;

	public Token( final int kind, final String image, final int beginColumn, final int endColumn )
	{
		this.kind = kind;
		this.image = image;
		this.beginColumn = beginColumn;
		this.endColumn = endColumn;
	}

	@Override
	public String toString()
	{
		return image;
	}
}
