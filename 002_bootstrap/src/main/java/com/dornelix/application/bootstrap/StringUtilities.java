/*
 * Splits a string into tokens at a separator, skipping separators that fall inside quote pairs;
 * parse drives a StringParseIterator until hasNext is false and collects each token. Quote
 * characters stay in the tokens, and empty tokens appear between adjacent separators and after a
 * trailing one.
 */
package com.dornelix.application.bootstrap;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Various utilities for working with strings.
 */
public class StringUtilities {
    private static class StringParseIterator implements Iterator<String> {
        char[] characters;
        char[] separator;
        char quote;
        int start, end;
        /**
         * Set when the last token stopped at a separator, so hasNext reports one more token even
         * at end of input, which yields a final empty token for input such as "a ".
         */
        boolean lastTokenEndedWithSeparator = false;
        private StringParseIterator(String string, char separator, char quote) {
            this(string, new char[]{separator}, quote);
        }
        private StringParseIterator(String string, String separator, char quote) {
            this(string, separator.toCharArray(), quote);
        }
        /**
         * A null string is treated as empty, so parse returns an empty list.
         */
        private StringParseIterator(String string, char[] separator, char quote) {
            this(string != null ? string.toCharArray() : new char[] {}, 0,
                string != null ? string.length() : 0, separator, quote);
        }
        private StringParseIterator(char[] chars, int start, int end, char[] separator,
                                    char quote) {
            this.characters = chars;
            this.start = start;
            this.end = end;
            this.separator = separator;
            this.quote = quote;
        }

        public boolean hasNext() {
            if((start < end) || (lastTokenEndedWithSeparator)) {
                return true;
            }
            return false;
        }

        public String next() {
            String value = null;
            // Skip over until separator
            boolean quoted = false;
            int i, num;
            // Each quote flips the quoted state, and a separator counts only outside quotes; the
            // loop ends just past a full separator match or at end of input.
            for(i = start, num = 0; (i < end) && (num < separator.length); i++) {
                if(characters[i] == quote) {
                    quoted = !quoted;
                }
                if((!quoted) && (separator[num] == characters[i])) {
                    num++;
                } else {
                    num = 0;
                }
            }
            if((i != start) || (lastTokenEndedWithSeparator)) {
                // Subtracting num drops the separator: for "a b" the first call stops at i=2 with
                // num=1, giving "a".
                value = new String(characters, start, i - start - num);
            }
            lastTokenEndedWithSeparator = (num == separator.length);
            start = i;
            return value;
        }

        public void remove() {
            throw new RuntimeException("Remove not supported in StringParseIterator.");
        }
    }

    /**
     * For example, parse("a \"b c\"", ' ', '"') gives a and "b c" with its quotes kept.
     */
    public static ArrayList<String> parse(String name, char separator, char quote) {
        ArrayList<String> list = new ArrayList<String>();
        StringParseIterator iterator = new StringParseIterator(name, separator, quote);
        while (iterator.hasNext()) {
            list.add(iterator.next());
        }
        return list;
    }
}
