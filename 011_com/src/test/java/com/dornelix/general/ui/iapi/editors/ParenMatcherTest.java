/*
 * Puts the caret just after the ")" of "(a)", expecting one highlight. It then moves the caret
 * after the unclosed "(" of "(b" at offset 4, expecting none.
 */
package com.dornelix.general.ui.iapi.editors;

import static org.junit.Assert.assertEquals;

import javax.swing.JTextArea;

import org.junit.Test;

/**
 * The bracket highlight follows the caret.
 */
public class ParenMatcherTest
{
	@Test
	public void unmatchedBracketClearsTheEarlierHighlight()
	{
		final JTextArea text = new JTextArea( "(a) (b" );
		new ParenMatcher( text );
		text.setCaretPosition( 3 );
		assertEquals( 1, text.getHighlighter().getHighlights().length );
		text.setCaretPosition( 5 );
		assertEquals( 0, text.getHighlighter().getHighlights().length );
	}
}
