/*
 * Colors a whole identifier-like word found in the word list, comparing in lower case unless the
 * rule is case-sensitive.
 */
package com.dornelix.general.ui.iapi.syntax.rules;

import java.util.HashSet;

import javax.swing.text.AttributeSet;

public class WordListRule implements Rule 
{
	HashSet<String> words;
	boolean caseSensitive;
	AttributeSet attributes;
	/**
	 * Reused between calls to collect the current word.
	 */
	StringBuffer buffer = new StringBuffer();
	
	public WordListRule(String[] strings, AttributeSet attributes)
	{
		this(strings, false, attributes);
	}
	
	public WordListRule(String[] strings, boolean caseSensitive, AttributeSet attributes)
	{
		this.attributes = attributes;
		this.caseSensitive = caseSensitive;
		words = new HashSet<String>(strings.length);
		for(String element : strings)
		{
			if(caseSensitive)
				words.add(element);
			else
				words.add(element.toLowerCase());
		}
	}
	
	@Override public boolean match(RuleContext scanner) 
	{
		// A preceding identifier character means the scan is mid-word, so in "foobar" no match is
		// tried at "bar".
		char c = scanner.peek(-1);
		if(c != RuleContext.DONE && Character.isJavaIdentifierPart(c))
			return false;
		
		buffer.setLength(0);
		while(Character.isJavaIdentifierPart(c = scanner.get()) && c != RuleContext.DONE)
		{
			if(caseSensitive)
				buffer.append(c);
			else
				buffer.append(Character.toLowerCase(c));
		}
		
		// Returns the character that ended the word, which get had consumed, so the token stops
		// right after the word.
		scanner.unget(1);
		if(!words.contains(buffer.toString()))
			return false;
		
		scanner.createToken(attributes);
		return true;
	}
}
