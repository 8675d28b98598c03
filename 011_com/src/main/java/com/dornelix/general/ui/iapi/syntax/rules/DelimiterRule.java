/*
 * Colors a span that opens with the start string and runs through the end string, or to the end of
 * the text when no end follows.
 */
package com.dornelix.general.ui.iapi.syntax.rules;

import javax.swing.text.AttributeSet;

public class DelimiterRule implements Rule  
{
	char[] start;
	char[] end;
	AttributeSet attributes;
	
	public DelimiterRule(String start, String end, AttributeSet attributes)
	{
		this.start = start.toCharArray();
		this.end = end.toCharArray();
		this.attributes = attributes;
	}
	
	protected boolean matches(char[] string, RuleContext scanner)
	{
		for(int ct = 0; ct < string.length; ct++)
			if(string[ct] != scanner.get())
			{
				// Puts back every character read, including the one that failed to match, so
				// current returns to where the attempt began.
				scanner.unget(ct + 1);
				return false;
			}
		
		return true;
	}

	@Override public boolean match(RuleContext scanner) 
	{
		if(!matches(start, scanner))
			return false;
		
		// A failed end check puts its characters back, so get moves ahead one place and the end
		// string is tried at every offset.
		while(!matches(end, scanner) && scanner.get() != RuleContext.DONE)
			;
		
		scanner.createToken(attributes);
		return true;
	}
}
