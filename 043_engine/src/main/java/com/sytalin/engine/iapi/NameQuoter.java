package com.sytalin.engine.iapi;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This utility class provides functions for name quoting in a conservative
 * manner. The rules regarding name quoting are trying to be minimal.
 *
 * A name is quoted if it contains any of the characters !"#&()*+,-./;<=>@[]^{|}:,
 * if it begins with a digit or $, if it begins with "in " or if it contains one
 * of the keywords skip, using or as as a separate word. Single quotes inside
 * the name are doubled.
 *
 */
public class NameQuoter {

    private static final String cQuotedCharacters = "!\"#&()*+,-./;<=>@[]^{|}:";
    private static final String cKeywordsPatternString = "(?:skip)|(?:using)|(?:as)";
    /**
     * Keywords count only as whole words bounded by whitespace or the string ends, in any case:
     * "Skip total" needs quotes, "skipper" does not. A leading digit or '$' also forces quotes.
     */
    private static final String cQuotedPatternString = "((^|\\s)(" + cKeywordsPatternString + ")($|\\s))|(^in\\s)|[\\!\"\\#\\&\\(\\)\\*\\+\\,\\-\\./;<=>@\\[\\]\\^\\{\\|\\}:]|(^(\\d|\\$))";
    private static final Pattern cQuotedPattern = Pattern.compile(cQuotedPatternString, Pattern.CASE_INSENSITIVE);
    //finds keywords at the start of the string or after whitespace outside of quoted sections
    private static final String cKeywordDetectorPatternString = "(?:^|(?:^[^']*(?:'[^']*'[^']*)*\\s+))("+ cKeywordsPatternString + ")(\\s|$)";
    private static final Pattern cKeywordDetectorPattern = Pattern.compile(cKeywordDetectorPatternString, Pattern.CASE_INSENSITIVE);

    /**
     * Search for non-quoted, whitespace delimited strings that match any of the
     * keywords, and return the start index of the first one found, or -1.
     * @param source
     * @return index of the start of the keyword or -1
     */
    public static int detectKeywords(CharSequence source) {
        return detectKeywords(source, true);
    }
    
    public static int detectKeywords(CharSequence source, boolean findFirst) {
        int val = -1;
        Matcher m = cKeywordDetectorPattern.matcher(source);
        while (m.find()) {
            // group whose start is detector is the keyword
            if (findFirst) {
                // The keyword is the second-to-last group. Re-matching only the text before it
                // finds any earlier keyword, so the loop ends at the first one.
                val = m.start(m.groupCount() - 1);
                m = cKeywordDetectorPattern.matcher(source.subSequence(0, val));
            } else {
                val = (val < 0 ? 0 : val) + m.end(m.groupCount() - 1);
                m = cKeywordDetectorPattern.matcher(source.subSequence(val, source.length()));
            }
        }
        return val;
    }

    /**
     * Determines whether name needs to be quoted or not according to Sytalin
     * quoting rules.
     *
     * @param name - name to be examined for quoting.
     * @return true if the name needs quotes
     */
    public static boolean needsQuotes(String name) {
        return cQuotedPattern.matcher(name).find();
    }

    /**
     * Returns quoted version of the name. Quoting is performed according to Sytalin
     * name-quoting rules (see above).
     *
     * @param name - name to be quoted.
     * @return quoted name
     */
    public static String quotedName(String name) {
        return quotedName(name, false);
    }
    
    /**
     * Returns quoted version of the name. Quoting is performed according to Sytalin
     * name-quoting rules (see above). forceQuote indicates whether or not the string needs to be quoted.
     *
     * @param name - name to be quoted.
     * @return quoted name
     */
    public static String  quotedName(String name, boolean forceQuote) {
        // A name that needs no quotes but contains a quote still has it doubled, without outer
        // quotes: it's becomes it''s.
        boolean quote = forceQuote || needsQuotes(name);

        if (!quote && name.indexOf('\'') < 0) {
        	// no quotes - do not touch the name
            return name;
        } else {
        	// double all quotes
            StringBuffer buf = new StringBuffer(name);
            // Starting at -2 makes the first search begin at 0. pos+2 then skips the pair just
            // inserted, so a'b becomes 'a''b'.
            int pos = -2;
	        while ((pos = buf.indexOf("'", pos + 2)) >= 0) {
                // replace the single quote with two single quotes
                buf.replace(pos, pos+1, "''");
            }
	        
	        if (quote) {
                buf.insert(0, '\'');
                buf.append('\'');
            }
	        
	        return buf.toString();
        }
    }
    
    /**
     * Remove any outer quotes and replace double quotes with single quotes.
     * @param name
     * @return the dequoted name
     */
    public static String dequote(String name) {
        int len = name.length();

        if (len == 0)
            return name;
        // Outer quotes are removed only when len > 2, so "''" is left as an escaped quote and
        // becomes a single quote below.
        if (name.charAt(0) == '\'' && len > 2 && name.charAt(len - 1) == '\'')
        	//remove leading and trailing quotes
            name = name.substring(1, len - 1);
        
        // replace '' with '
        if (name.indexOf("''") >= 0)
	        name = name.replaceAll("''", "'");
        
        return name;
    }
    
    /**
     * Returns 'true' if the given character is a legal name character.
     * @param c character to test
     * @param whitespace if true, return "true" for whitespace characters
     * @return true if c is not a reserved character, or c is whitespace and whitespace is true
     */
    public static boolean isNameCharacter(char c, boolean whitespace) {
        return (whitespace && Character.isWhitespace(c)) || cQuotedCharacters.indexOf(c) < 0;
    }

    
    public static int unquotedIndexOf(String descriptor, String subString) {
        return unquotedIndexOf(descriptor, subString, 0);
    }

    /**
     * Finds the location of the substring in the string. Ignores the substring if it occurs in a single quoted area.
     * @param descriptor string to search
     * @param subString string to find
     * @param from index to begin find
     * @return -1 if not found or the offset at which the substring occurs
     */
    public static int unquotedIndexOf(String descriptor, String subString, int from) {
        int maxLoc = descriptor.length();
        int sublength = subString.length();

        // Quoted sections are skipped, so searching "'a:b':c" for ":" returns 5.
        for(; from < maxLoc; from++) {
            //skip any quoted area
            for(; from < maxLoc && descriptor.charAt(from) == '\''; from++) {
                for (from++; from < maxLoc && descriptor.charAt(from) != '\''; from++) {
                }
            }

	        if (descriptor.regionMatches(from, subString, 0, sublength))
                return from;
        }

        return -1;
    }

    public static int lastUnquotedIndexOf(String descriptor, String subString, int fromIndex) {
        int sublength = subString.length();
        while (fromIndex >= 0) {
	        if (descriptor.regionMatches(fromIndex, subString, 0, sublength))
                return fromIndex;
            fromIndex--;

            //skip any quoted area
            for (; fromIndex >= 0 && descriptor.charAt(fromIndex) == '\''; fromIndex--)
                for (fromIndex--; fromIndex >= 0&& descriptor.charAt(fromIndex) != '\''; fromIndex--)
                    ;
        }
        return -1;
    }

    public static int lastUnquotedIndexOf(String descriptor, String subString) {
        // Starts at length, where regionMatches fails for any non-empty substring, so the scan
        // effectively begins one position earlier.
        return lastUnquotedIndexOf(descriptor, subString, descriptor.length());
    }
}
