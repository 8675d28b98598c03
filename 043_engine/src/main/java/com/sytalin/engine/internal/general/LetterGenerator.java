/*
 * Yields the uppercase letter after a previous name matching one letter from a to y, so "b" gives
 * "C".
 */
package com.sytalin.engine.internal.general;

public class LetterGenerator extends PatternNameGenerator {

    private static final String sLetterPattern = "[a-yA-Y]";

    @Override
    public NameGenerator copy() {
        return new LetterGenerator();
    }

    public LetterGenerator() {
        super(sLetterPattern);
    }

    @Override
    public String generateName(String previousName, String previousPreviousName) {

        String name = null;
        if (namePatternMatches(previousName)) {
            // Leaving out z keeps the result a letter: "y" becomes "Y", then "Z".
            char lastChar = Character.toUpperCase(this.matcher.group().charAt(0));
            name = Character.toString((char) (lastChar + 1));
        }
        return name;
    }
}
