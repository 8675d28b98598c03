/*
 * Base for name generators that recognise the previous name with a regular expression.
 * namePatternMatches leaves the matcher in a field, so a subclass can read its groups only after
 * that call.
 */
package com.sytalin.engine.internal.general;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class PatternNameGenerator implements NameGenerator
{
	protected Pattern pattern;
	protected Matcher matcher;

	public PatternNameGenerator(String inPattern)
	{
		this(Pattern.compile(inPattern));
	}

	public PatternNameGenerator(Pattern inPattern)
	{
		pattern = inPattern;
	}

	protected boolean namePatternMatches(String inPreviousName)
	{
		boolean result;
		matcher = pattern.matcher(inPreviousName);
		result = matcher.matches();
		return result;
	}

	public abstract String generateName(
		String inPreviousName, String inPreviousPreviousName
	);

	public abstract NameGenerator copy();
}
