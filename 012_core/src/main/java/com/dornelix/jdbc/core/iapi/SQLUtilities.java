package com.dornelix.jdbc.core.iapi;

import com.dornelix.general.core.iapi.SoftException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Utility class containing SQL Names and functions for extracting & returning attributes
 */
public class SQLUtilities {

    /**
     * Any character other than an upper-case letter, digit or underscore. Names are upper-cased
     * before matching, so lower-case letters pass.
     */
    private static final Pattern cNonSqlPattern = Pattern.compile("[^A-Z0-9_]");

    /**
     * As above, but a dot is also allowed.
     */
    private static final Pattern cNonSqlPatternWithDots = Pattern.compile("[^A-Z0-9_\\.]");


    // adds the non-empty, non-comment lines of the given resource file to the set
    private static void populateSQLKeywords(String filename, Set<String> set) {
        // Looked up under resources/ on this class's loader. A missing file is reported through
        // SoftException and nothing is added.
        InputStream stream = SQLUtilities.class.getClassLoader().getResourceAsStream("resources/" + filename);
        if (stream != null) {
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    String word = line.trim();
                    // Blank and #-prefixed lines are skipped. Words are trimmed but keep their
                    // case, so only upper-case entries can match in isValidNameInSQL.
                    if (word.length() > 0 && !word.startsWith("#")) {
                        set.add(word);
                    }
                }
            } catch (IOException e) {
                throw new RuntimeException(e);
            }

        } else {
            SoftException.raise(SQLUtilities.class.getName(), "Unable to find " + filename);
        }
    }


    /**
     * Known oracle SQL keywords; further keywords are added from a resource
     * file.
     */
    private static final Set<String> cSQLKeywords = new HashSet<String>(Arrays.asList(new String[] { "BINARY_INTEGER", "BOOLEAN",
            "CALL", "COMMENT", "COMMITTED", "CONSTANT", "DO", "ELSIF", "EXCEPTION_INIT", "EXCLUSIVE", "EXIT", "FORALL", "FUNCTION",
            "IF", "LOCK", "LOOP", "MERGE", "MINUS", "NOWAIT", "NULLS", "NUMBER", "OUT", "OVER", "PACKAGE", "PARTITION", "POSITIVE",
            "PRAGMA", "PX_GRANULE", "RAISE", "RANGE", "RECORD", "REF", "RETURN", "RETURNING", "REVERSE", "ROW", "SAMPLE", "SAVEPOINT",
            "SEQUENCE", "SERIALIZABLE", "SET", "SHARE", "SIBLINGS", "SKIP", "START", "TEST", "USE", "VARCHAR2", "WAIT", "WHILE" }));

    static {
        // Must stay below the cSQLKeywords declaration: static initialisers run in text order, and
        // moved above it this would receive a null set.
        populateSQLKeywords("SQL2003Keywords.txt", cSQLKeywords);
    }

    /**
     * Return the known SQL keywords.
     * 
     * @return Set of Keywords
     */
    public static Set<String> getSQLKeywords() {
        // Returns the shared set itself; changes to it affect isValidNameInSQL.
        return cSQLKeywords;
    }

    /**
     * Returns true, if the name would work in sql; this means, if it is not a
     * reserved keyword and only contains letters, digits and underscores (and
     * dots, if allowed).
     */
    public static boolean isValidNameInSQL(String name, boolean includeDots) {

        // Must not be a key word;
        String uname = name.toUpperCase();
        // The keyword check ignores case. An empty name is neither a keyword nor has bad
        // characters, so it counts as valid; null throws.
        if (cSQLKeywords.contains(uname)) {
            return false;
        }

        // Search for match on set
        if (includeDots) {
            return !cNonSqlPatternWithDots.matcher(uname).find();
        } else {
            return !cNonSqlPattern.matcher(uname).find();
        }

    }

    /**
     * Converts a string from sql to java form.<br>
     * For example: CURRENT_DATE -> Current Date.<br>
     * <b>Various rules are used to try to figure out the capitilization the
     * user would like to see; for example a transition from lower case to upper
     * case will result in a space inserted; an underscore, whitespace or '&'
     * starts a new word.</b>
     * 
     * @param sqlname
     * @return String
     */
    public static String unsqlify(final String sqlname) {
        // Example: CURRENT_DATE gives "Current Date", and orderDate gives "Order Date", where the
        // switch from lower to upper inserts a space and the upper letter is kept.
        int end = sqlname.length();
        // Empty input is returned as is; null throws.
        if (end == 0) {
            return sqlname;
        }
        boolean needsUpper = true;
        boolean lastWasLower = false;
        StringBuffer buffer = new StringBuffer(end);
        for (int ptr = 0; ptr < end; ptr++) {
            char c = sqlname.charAt(ptr);
            if (c == '_') {
                buffer.append(' ');
                lastWasLower = false;
                needsUpper = true;
            } else {
                // lastWasLower follows the input, so an all-upper word like CURRENT never splits.
                if (lastWasLower && Character.isUpperCase(c)) {
                    buffer.append(' ');
                    lastWasLower = false;
                    buffer.append(c);
                    needsUpper = false;
                } else {
                    if (needsUpper) {
                        buffer.append(Character.toUpperCase(c));
                    } else {
                        buffer.append(Character.toLowerCase(c));
                    }
                    // Whitespace and '&' are copied and start a new capitalised word, just as an
                    // underscore does after becoming a space.
                    if (Character.isWhitespace(c) || c == '&') {
                        lastWasLower = false;
                        needsUpper = true;
                    } else {
                        lastWasLower = lastWasLower || Character.isLowerCase(c);
                        needsUpper = false;
                    }
                }
            }
        }
        return buffer.toString();
    }

}
