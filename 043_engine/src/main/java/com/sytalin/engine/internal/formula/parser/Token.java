package com.sytalin.engine.internal.formula.parser;

/**
 * A piece of formula text read by the parser: its kind (one of FormulaParserConstants), its text
 * and where it lies, as 1-based lines and columns.
 */
public class Token
{
	public int kind;
	public String image;
	public int beginLine;
	public int beginColumn;
	public int endLine;
	public int endColumn;

	public Token( final int kind, final String image )
	{
		this.kind = kind;
		this.image = image;
	}

	@Override
	public String toString()
	{
		return image;
	}
}
