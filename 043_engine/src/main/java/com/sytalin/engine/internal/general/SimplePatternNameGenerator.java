/*
 * Produces the next name by adding one to the digits at the end of the previous name and keeping
 * any text before them. For example, "Item9" gives "Item10", and "7" gives "8" because the
 * optional prefix group is then null. A name that doesn't end in digits gives null.
 */
package com.sytalin.engine.internal.general;

public class SimplePatternNameGenerator extends PatternNameGenerator {

    public SimplePatternNameGenerator() {
        super(SimplePatternNameGenerator.sPattern);
    }

    public String generateName(String previousName, String previousPreviousName) {
        String name = null;
        if (namePatternMatches(previousName)) {
            String namePart = matcher.group(1);
            String numberPart = matcher.group(2);
            try {
                // Leading zeros are lost, so "A007" gives "A8". A digit run too long for an int
                // throws here, which makes the result null.
                int number = Integer.parseInt(numberPart);
                if (namePart != null)
                    name = new StringBuilder(String.valueOf(namePart)).append(number + 1).toString();
                else
                    name = Integer.toString(number + 1);
            }
            catch (NumberFormatException e) {
                return null;
            }
        }
        return name;
    }

    public NameGenerator copy() {
        return new SimplePatternNameGenerator();
    }

    /**
     * The prefix must end in a non-digit, so the whole trailing digit run lands in group 2.
     */
    private static final String sPattern = "^(.*[^0-9])?([0-9]+)$";

}
