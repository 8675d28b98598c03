/*
 * Maps a name to the entry after it in a fixed list, matching exactly or ignoring case, and wraps
 * by default; a name outside the list gives null, and so does null.
 */
package com.sytalin.engine.internal.general;

public class ListNameGenerator implements NameGenerator {

    public ListNameGenerator(String[] list) {
        this(list, true, true);
    }

    public ListNameGenerator(String[] list, boolean caseSensitive) {
    	this(list, caseSensitive, true);
    }

    public ListNameGenerator(String[] list, boolean caseSensitive, boolean wrap) {
        // The array is kept by reference, so later changes to it are seen here.
        this.nameSequence = list;
        this.caseSensitive = caseSensitive;
        this.wrap = wrap;
    }

    public String generateName(String previousName, String ignore) {
        if (previousName == null) {
            return null;
        }
        String nextName = null;
        int i = 0;
        for (; i < this.nameSequence.length; i++) {
            // When the list repeats a value, the first matching entry wins.
            if (this.caseSensitive && previousName.equals(this.nameSequence[i]) ||
                    !this.caseSensitive && previousName.equalsIgnoreCase(this.nameSequence[i])) {
                // After the last entry the sequence starts again when wrapping; e.g. in a 7-entry list, index 6
                // gives index 0. Without wrapping the last entry gives null.
                if (!this.wrap && i + 1 == this.nameSequence.length) {
                    return null;
                }
                return this.nameSequence[(i + 1) % this.nameSequence.length];
            }
        }
        return nextName;
    }

    public NameGenerator copy() {
        // The copy shares the same list array rather than duplicating it.
        return new ListNameGenerator(this.nameSequence, this.caseSensitive, this.wrap);
    }

    protected String[] nameSequence;
    protected boolean caseSensitive;
    protected boolean wrap;

}
