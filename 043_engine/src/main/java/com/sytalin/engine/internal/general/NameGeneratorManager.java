/*
 * Keeps a process-wide, ordered list of name generators and fills it with the predefined ones when
 * the class is first initialized. Registration order is the order in which DefaultNameGenerator
 * tries them, and the first non-null result wins, so earlier generators take precedence. Iteration
 * hands out copies, so callers never hold the registered instances themselves.
 */
package com.sytalin.engine.internal.general;

import java.util.ArrayList;
import java.util.Iterator;

public class NameGeneratorManager {

    /**
     * Only appended to; nothing here removes or reorders entries.
     */
    private final static ArrayList<NameGenerator> generators = new ArrayList<NameGenerator>();

    /**
     * Adds to the end, with the lowest precedence; the same generator can be added twice.
     * Registering while an iterator from getNameGenerators is still in use makes that iterator's
     * next call throw ConcurrentModificationException, because ArrayList iterators are fail-fast.
     */
    public static void register(NameGenerator generator) {
        generators.add(generator);
    }

    public static NameGeneratorIterator getNameGenerators() {
        return new NameGeneratorIterator();
    }

    public static class NameGeneratorIterator {
        /**
         * Wraps the live list iterator, taken when this wrapper is created.
         */
        Iterator<NameGenerator> iterator = generators.iterator();

        private NameGeneratorIterator() {}

        public NameGenerator next() {
            // Each call returns a copy, so any state a caller's generator keeps stays apart from
            // the registered one.
            return iterator.next().copy();
        }

        public boolean hasNext() {
            return iterator.hasNext();
        }
    }

    /**
     * Filled once from Messages, at class initialization.
     */
    protected static String[] longMonths = new String[]{
        Messages.getString("NameGeneratorManager0"), //$NON-NLS-1$
        Messages.getString("NameGeneratorManager1"), //$NON-NLS-1$
        Messages.getString("NameGeneratorManager2"), //$NON-NLS-1$
        Messages.getString("NameGeneratorManager3"), //$NON-NLS-1$
        Messages.getString("NameGeneratorManager4"), //$NON-NLS-1$
        Messages.getString("NameGeneratorManager5"), //$NON-NLS-1$
        Messages.getString("NameGeneratorManager6"), //$NON-NLS-1$
        Messages.getString("NameGeneratorManager7"), //$NON-NLS-1$
        Messages.getString("NameGeneratorManager8"), //$NON-NLS-1$
        Messages.getString("NameGeneratorManager9"), //$NON-NLS-1$
        Messages.getString("NameGeneratorManager10"), //$NON-NLS-1$
        Messages.getString("NameGeneratorManager11") //$NON-NLS-1$
    };

    protected static String[] shortMonths = new String[]{
        Messages.getString("NameGeneratorManager12"), //$NON-NLS-1$
        Messages.getString("NameGeneratorManager13"), //$NON-NLS-1$
        Messages.getString("NameGeneratorManager14"), //$NON-NLS-1$
        Messages.getString("NameGeneratorManager15"), //$NON-NLS-1$
        Messages.getString("NameGeneratorManager16"), //$NON-NLS-1$
        Messages.getString("NameGeneratorManager17"), //$NON-NLS-1$
        Messages.getString("NameGeneratorManager18"), //$NON-NLS-1$
        Messages.getString("NameGeneratorManager19"), //$NON-NLS-1$
        Messages.getString("NameGeneratorManager20"), //$NON-NLS-1$
        Messages.getString("NameGeneratorManager21"), //$NON-NLS-1$
        Messages.getString("NameGeneratorManager22"), //$NON-NLS-1$
        Messages.getString("NameGeneratorManager23") //$NON-NLS-1$
    };

    protected static String[] dayOfWeek = new String[]{
        Messages.getString("NameGeneratorManager24"), //$NON-NLS-1$
        Messages.getString("NameGeneratorManager25"), //$NON-NLS-1$
        Messages.getString("NameGeneratorManager26"), //$NON-NLS-1$
        Messages.getString("NameGeneratorManager27"), //$NON-NLS-1$
        Messages.getString("NameGeneratorManager28"), //$NON-NLS-1$
        Messages.getString("NameGeneratorManager29"), //$NON-NLS-1$
        Messages.getString("NameGeneratorManager30") //$NON-NLS-1$
    };

    protected static String[] shortDayOfWeek = new String[]{
        Messages.getString("NameGeneratorManager31"), //$NON-NLS-1$
        Messages.getString("NameGeneratorManager32"), //$NON-NLS-1$
        Messages.getString("NameGeneratorManager33"), //$NON-NLS-1$
        Messages.getString("NameGeneratorManager34"), //$NON-NLS-1$
        Messages.getString("NameGeneratorManager35"), //$NON-NLS-1$
        Messages.getString("NameGeneratorManager36"), //$NON-NLS-1$
        Messages.getString("NameGeneratorManager37") //$NON-NLS-1$
    };

    static {
        // The tables above are ready here because static initializers run in textual order;
        // declared below this block, they would still be null when registered.
        registerPredefinedNameGenerators();
    }

    private static void registerPredefinedNameGenerators() {
        // Long tables compare case-sensitively and short ones ignoring case; all of them wrap.
        NameGeneratorManager.register(new ListNameGenerator(longMonths));
        NameGeneratorManager.register(new ListNameGenerator(shortMonths, false));
        NameGeneratorManager.register(new ListNameGenerator(dayOfWeek));
        NameGeneratorManager.register(new ListNameGenerator(shortDayOfWeek, false));
        NameGeneratorManager.register(new NumericNameGenerator());
        // The short month-year generator comes before the long one, so an entry present in both
        // tables gets its successor from the short table.
        NameGeneratorManager.register(new MonthYearNameGenerator(true));
        NameGeneratorManager.register(new MonthYearNameGenerator(false));
        NameGeneratorManager.register(new QuarterYearGenerator());
        NameGeneratorManager.register(new LetterGenerator());
        NameGeneratorManager.register(new SimplePatternNameGenerator());
    }
}
