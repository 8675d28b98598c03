/*
 * Advances names made of a table entry, a space and a four-digit year through the month tables,
 * and raises the year when the last entry wraps to the first.
 */
package com.sytalin.engine.internal.general;

public class MonthYearNameGenerator extends ListNameGenerator {

    public MonthYearNameGenerator(boolean shortMonth) {
        // Long entries compare exactly and short ones ignoring case; the two-argument super leaves
        // wrapping on.
        super(shortMonth ? NameGeneratorManager.shortMonths : NameGeneratorManager.longMonths, !shortMonth);
        this.shortMonth = shortMonth;
    }

    public String generateName(String previousName, String ignore) {
        // At least seven characters are required: four year digits plus at least three more.
        if (previousName == null || previousName.length() < 7) {
            return null;
        }
        String month = previousName.substring(0, previousName.length() - 4).trim();
        int year = 0;
        try {
            year = Integer.parseInt(previousName.substring(previousName.length() - 4));
        }
        catch (NumberFormatException e) {
            return null;
        }
        String nextName = null;
        int i = 0;
        for (; i < this.nameSequence.length; i++) {
            if (this.caseSensitive && month.equals(this.nameSequence[i]) ||
                    !this.caseSensitive && month.equalsIgnoreCase(this.nameSequence[i])) {
                i = (i + 1) % this.nameSequence.length;
                month = this.nameSequence[i];
                if (i == 0) {
                    year++;
                }
                // The year prints without padding, so a parsed "0099" appears as 99, or as 100
                // after a wrap.
                nextName = month + " " + year;
                return nextName;
            }
        }
        return nextName;
    }

    public NameGenerator copy() {
        return new MonthYearNameGenerator(this.shortMonth);
    }

    protected boolean shortMonth;

}
