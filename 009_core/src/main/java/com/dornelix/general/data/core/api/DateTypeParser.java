package com.dornelix.general.data.core.api;

import com.dornelix.general.core.api.numberformat.LocaleResolver;

import java.util.Locale;

/**
 * This class parses a String into a date value by delegating
 * to a DateTimeParser.
 ************************************************************************/
public class DateTypeParser extends DataTypeParser {
	
	/**
	 * The locale is fixed when this parser is built. A different locale needs a new
	 * DateTypeParser.
	 */
	private com.dornelix.general.core.api.numberformat.DateTimeParser delegate;

	
	/**
	 * Create a DateTypeParser 
	 * @param locale locale to use for parsing, or null for the user's locale 
	 */
	public DateTypeParser(final Locale locale) {
		// A null locale is resolved to the user's locale once, here, not on each parse.
		delegate = new com.dornelix.general.core.api.numberformat.DateTimeParser(locale == null ? LocaleResolver.forUser() : locale);
	}
	
    
    @Override
    public Object parse(final char[] buf, final int offset, final int len) {
    	// An empty slice returns null without calling the delegate. Otherwise the slice is copied,
    	// e.g. buf "abcdef", offset 2, len 3 parses "cde".
    	return len == 0 ? null : parse(new String(buf, offset, len));
    }
    
    @Override
    public Object parse(final String str) {
    	// An empty String goes straight to the delegate. Only the char-array overload maps empty
    	// input to null.
    	return delegate.parse(str);
    }
    
    
    
    /**
     * Returns true if the specified string is a valid date.
     * 
     * @param str
     *            String to parse.
     * @return True if the specified string is a valid date.
     */
    public static boolean isDate(final String str) {
    	// Static, so it ignores the locale of any parser instance. Use the two-argument form to
    	// check against a given locale.
    	return com.dornelix.general.core.api.numberformat.DateTimeParser.isDate(str);
    }

    /**
     * Returns true if the specified string is a valid date with the specified
     * locale.
     * 
     * @param str
     *            String to parse.
     * @param locale
     *            Locale.
     * @return True if the specified string is a valid date.
     */
    public static boolean isDate(final String str, final Locale locale) {
    	return com.dornelix.general.core.api.numberformat.DateTimeParser.isDate(str, locale);
    }
    
    /**
     * Returns true if the specified string is a valid date time.
     * 
     * @param str
     *            String to parse.
     * @return True if the specified string is a valid date time.
     */
    public static boolean isDateTime(final String str) {
    	return com.dornelix.general.core.api.numberformat.DateTimeParser.isDateTime(str);
    }
    
    /**
     * Returns true if the specified string is a valid date time with the specified
     * locale.
     * 
     * @param str
     *            String to parse.
     * @param locale
     *            Locale.
     * @return True if the specified string is a valid date time.
     */
    public static boolean isDateTime(final String str, final Locale locale) {
    	return com.dornelix.general.core.api.numberformat.DateTimeParser.isDateTime(str, locale);
    }
}
