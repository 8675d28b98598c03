/*
 * Mutable record of a start position and start and end indexes. Each of the three defaults to
 * cNoValue (-1) when the no-argument constructor is used.
 */
package com.sytalin.core.iapi.view.spreadsheet;

public class Span
{
	public static final int cNoValue = -1;
	
	public int startPosition = cNoValue;
	public int startIndex = cNoValue;
	public int endIndex = cNoValue;
	
	public Span()
	{
		
	}
	
	public Span(int startPosition, int startIndex, int endIndex)
	{
		this.startPosition = startPosition;
		this.startIndex = startIndex;
		this.endIndex = endIndex;
	}
	
	/**
	 * Prints only the two indexes and leaves startPosition out. For example, new Span(4, 2, 7)
	 * gives "Span: 2 -> 7".
	 */
	public String toString()
	{
		StringBuilder result = new StringBuilder();
		result.append("Span: ");
		result.append(startIndex);
		result.append(" -> ");
		result.append(endIndex);
		return result.toString();
	}
}
