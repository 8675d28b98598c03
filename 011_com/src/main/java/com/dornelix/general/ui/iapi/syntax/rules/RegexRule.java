/*
 * Colors text matched by a regular expression that is anchored at the scanner's checkpoint,
 * because the scanner's CharSequence view begins there.
 */
package com.dornelix.general.ui.iapi.syntax.rules;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.text.AttributeSet;

public class RegexRule implements Rule 
{
	Pattern pattern;
	AttributeSet attributes;
	
	public RegexRule(String regex, AttributeSet attributes)
	{
		pattern = Pattern.compile(regex);
		this.attributes = attributes;
	}
	
	@Override public boolean match(RuleContext scanner) 
	{
		Matcher matcher = pattern.matcher(scanner);
		if(matcher.lookingAt())
		{
			// end is relative to that view, so adding it to current marks where the token ends.
			scanner.increment(matcher.end());
			scanner.createToken(attributes);
			return true;
		}
		
		return false;
	}

}
