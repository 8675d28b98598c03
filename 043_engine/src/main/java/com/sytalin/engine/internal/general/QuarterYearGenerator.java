/*
 * Produces the next name in a quarter-and-year sequence from the previous name, so "Q4 1000" gives
 * "Q1 1001". The prefix and the whitespace are reused as matched. It returns null when the name
 * doesn't match or its numbers don't parse.
 */
package com.sytalin.engine.internal.general;

public class QuarterYearGenerator extends PatternNameGenerator {

    public QuarterYearGenerator() {
        super(sPattern);
    }

    public String generateName(String previousName, String previousPreviousName) {
        String name = null;
        if (namePatternMatches(previousName) && matcher.groupCount() == 4) {
            try {
                int quarter = Integer.parseInt(matcher.group(2));
                int year = Integer.parseInt(matcher.group(4));
                // Folds any quarter into 1..4: 4 becomes 1, 7 becomes 4 and 0 becomes 1. A result
                // of 1 moves on to the next year.
                quarter = quarter % 4 + 1;
                if (quarter == 1)
                    year++;
                name = new StringBuilder(String.valueOf(matcher.group(1))).append(quarter).append(matcher.group(3)).append(year).toString();
            }
            catch (NumberFormatException e) {
                return null;
            }
        }
        return name;
    }

    public NameGenerator copy() {
        return new QuarterYearGenerator();
    }

    private static final String sPattern = "([Qq]\\p{Alpha}*)(\\d+)(\\s+)(\\d{4})";

}
