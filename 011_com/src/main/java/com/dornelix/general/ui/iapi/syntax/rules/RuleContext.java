package com.dornelix.general.ui.iapi.syntax.rules;

import javax.swing.text.AttributeSet;

/**
 * Rules operate in a (character) context.  They are able to peek and get 
 * characters, increment the character read marker (to read in words, etc. without
 * color coding them), unget characters, and create tokens from the currently
 * scanned characters.
 */
public interface RuleContext extends CharSequence
{
	/**
	 * Returned by peek and get when the position lies outside the text.
	 */
	final char DONE = 0xffff;

	void createToken(AttributeSet attributes);

	char peek(int lookAhead);

	char get();

	/**
	 * May not step back past the start of the pending token.
	 */
	void unget(int characterCount);

	void increment(int matcherEnd);
}
