/*
 * A mutable holder for text to insert at an offset, with a flag saying whether spaces are
 * required.
 */
package com.sytalin.core.iapi.general;

public class TextInsertion
{
	public String	text;
	public int		offset;
	public boolean	requiresSpaces;
	
	public TextInsertion(String text, int offset, boolean requiresSpaces)
	{
		this.text = text;
		this.offset = offset;
		this.requiresSpaces = requiresSpaces;
	}
}
