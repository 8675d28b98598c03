package com.dornelix.render.api;

/**
 * How text is broken into lines.
 */
public enum WrapStyle
{
	/** Only at the line breaks in the text */
	ONLY_AT_BREAKS,
	/** Also between words to fit the width, and inside words longer than the width */
	INSIDE_LONG_WORDS
}
