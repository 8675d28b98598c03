package com.sytalin.scripting.ui.internal;

import com.sytalin.scripting.core.internal.AutoSelectionParser;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

import javax.swing.text.Segment;

import org.fife.ui.rsyntaxtextarea.Token;
import org.fife.ui.rsyntaxtextarea.TokenTypes;
import org.fife.ui.rsyntaxtextarea.modes.GroovyTokenMaker;

/**
 * Groovy highlighting that shows the |selection| shorthand of scripts, as AutoSelectionParser
 * finds it, as variables; comments keep their colour.
 */
public class SytalinActionTokenMaker extends GroovyTokenMaker
{
	/**
	 * First and last index in the line's array of each selection on the line.
	 */
	private final List<int[]> selections = new ArrayList<>();

	@Override
	public Token getTokenList( final Segment text, final int initialTokenType, final int startOffset )
	{
		selections.clear();
		final Matcher matcher = AutoSelectionParser.cSelectionPattern.matcher( text );
		while( matcher.find() )
		{
			// "||" is the or operator, not a selection.
			if( matcher.end() - matcher.start() > 2 )
				selections.add( new int[] { text.offset + matcher.start(), text.offset + matcher.end() - 1 } );
		}
		return super.getTokenList( text, initialTokenType, startOffset );
	}

	/**
	 * Splits the token where a selection begins or ends, so that the part inside is a variable.
	 */
	@Override
	public void addToken( final char[] array, final int start, final int end, final int tokenType, final int startOffset )
	{
		if( selections.isEmpty() || tokenType >= TokenTypes.COMMENT_EOL && tokenType <= TokenTypes.COMMENT_MARKUP )
		{
			super.addToken( array, start, end, tokenType, startOffset );
			return;
		}
		int from = start;
		while( from <= end )
		{
			final boolean inside = isInSelection( from );
			int to = from;
			while( to < end && isInSelection( to + 1 ) == inside )
				to++;
			super.addToken( array, from, to, inside ? TokenTypes.VARIABLE : tokenType, startOffset + from - start );
			from = to + 1;
		}
	}

	private boolean isInSelection( final int index )
	{
		for( final int[] selection : selections )
		{
			if( index >= selection[ 0 ] && index <= selection[ 1 ] )
				return true;
		}
		return false;
	}
}
