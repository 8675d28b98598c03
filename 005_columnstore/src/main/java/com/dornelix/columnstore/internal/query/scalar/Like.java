/*
 * Implements SQL-style LIKE matching. Generated code calls the static like method with both
 * operands as strings, and any operand that is not a String first goes through the matching
 * toString overload. like turns the pattern into a case-insensitive Java regex via parsePattern.
 * Compiled patterns are cached by their LIKE text in one synchronized map that all instances and
 * threads share. A pattern that fails to compile is cached as a sentinel and matches nothing, and
 * a null operand yields null rather than false.
 */
package com.dornelix.columnstore.internal.query.scalar;

import com.dornelix.columnstore.api.ColumnType;
import com.dornelix.columnstore.api.query.XExpression;
import com.dornelix.columnstore.api.query.scalar.XLike;
import com.dornelix.columnstore.internal.QualifierGenerator;
import com.dornelix.columnstore.internal.query.Expression;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.privilege.Priv;

import java.security.AccessController;
import java.util.Collections;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class Like extends BooleanExpression implements XLike {

    /**
     * Read once at class load from a system property, defaulting to '!'. Only the first character
     * of the property value is used.
     */
    public final static char cLikeEscape;
    static {
        cLikeEscape = AccessController.doPrivileged(
                Priv.getSystemProperty("com.dornelix.columstore.Like.EscapeCharacter", "!")).charAt(0);
    }
    /**
     * Keyed by the raw LIKE pattern text, not the translated regex. Only the cache's own state is
     * guarded, so a get followed by a put is not atomic.
     */
    private static Map<String,Pattern> patterns = Collections.synchronizedMap(CollectionUtilities.<String,Pattern>createHashMap());

    private Expression target;
    private Expression pattern;

    public Like(XExpression col, XExpression pattern) {
        this.target = (Expression)col;
        this.pattern = (Expression)pattern;
    }

    public XExpression getPattern() {
        return pattern;
    }

    public XExpression getTarget() {
        return target;
    }

    public String _getExpressionJava(QualifierGenerator generator, boolean aggregationAllowed) {
        StringBuilder builder = new StringBuilder();
        builder.append(Like.class.getName());
        builder.append(".like(");
        // A non-String operand is wrapped so that the numeric overloads can map null markers to
        // null. An Integer target gives "...Like.like(...Like.toString(x), pattern)".
        if (target.getType() != ColumnType.String) {
            builder.append(Like.class.getName()); builder.append(".toString(");
        }
        builder.append(target.getExpressionJava(generator, aggregationAllowed));
        if (target.getType() != ColumnType.String)
            builder.append(")");

        builder.append(", ");

        if (pattern.getType() != ColumnType.String) {
            builder.append(Like.class.getName()); builder.append(".toString(");
        }
        builder.append(pattern.getExpressionJava(generator, aggregationAllowed));
        if (pattern.getType() != ColumnType.String)
            builder.append(")");

        builder.append(")");

        return builder.toString();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((target == null) ? 0 : target.hashCode());
        result = prime * result + ((pattern == null) ? 0 : pattern.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Like other = (Like)obj;
        if (target == null) {
            if (other.target != null)
                return false;
        }
        else if (!target.equals(other.target))
            return false;
        if (pattern == null) {
            if (other.pattern != null)
                return false;
        }
        else if (!pattern.equals(other.pattern))
            return false;
        return true;
    }

    /**
     * POSITIVE_INFINITY is mapped to null, so like returns null for it instead of matching the
     * text "Infinity".
     */
    public static String toString(double d){
        if (d ==  Double.POSITIVE_INFINITY)
            return null;
        return String.valueOf(d);
    }

    /**
     * Integer.MAX_VALUE is mapped to null, so like returns null for it instead of matching its
     * digits.
     */
    public static String toString(int d){
        if (d == Integer.MAX_VALUE)
            return null;
        return String.valueOf(d);
    }

    public static String toString(Object d){
        if (d == null)
            return null;
        return d.toString();
    }

    /**
     * A sentinel that is recognised only by identity, so its regex text is never used to match
     * anything.
     */
    private final static Pattern cBadPattern = Pattern.compile("\f\n\r\n\t");
    public static Boolean like(String value, String pattern) {
        if ((value == null) || (pattern == null))
            return null;

        // Two threads that miss on the same pattern may both compile it, but they store equivalent
        // Pattern objects, so the result does not change.
        Pattern p = patterns.get(pattern);
        if (p == null) {
            try {
                // matches() below requires the whole value to match. For example, "a%b_" becomes
                // "a.*b.", which matches "AxxBc" because case is ignored.
                p = Pattern.compile(parsePattern(pattern), Pattern.CASE_INSENSITIVE);
            }
            catch(PatternSyntaxException ex) {
                p = cBadPattern;
            }
            patterns.put(pattern, p);
        }
        // A pattern that cannot be compiled yields FALSE on every call, not an exception.
        if (p == cBadPattern)
            return Boolean.FALSE;
        return p.matcher(value).matches() ? Boolean.TRUE : Boolean.FALSE;
    }

    /**
     * Outside brackets, % becomes ".*", _ becomes ".", and regex metacharacters are escaped. The
     * escape character makes the next character literal: with '!', "50!%" becomes "50%". An escape
     * character in the last position has no next character, so it falls through and is copied as
     * an ordinary character. Brackets pass through as a regex character class and their nesting
     * depth is counted. Inside a class, % and _ are dropped and nothing is escaped, so "[a-c]%"
     * becomes "[a-c].*".
     */
    private static String parsePattern(String pattern) {
        int inCharClass = 0;
        int ct;
        char c;
        StringBuilder buffer = new StringBuilder();
        for (ct = 0; ct < pattern.length(); ct++) {
            c = pattern.charAt(ct);
            if ((c == cLikeEscape) && (inCharClass == 0) && (ct + 1 < pattern.length())) {
                ct++;
                c = pattern.charAt(ct);
                if (needsEscape(c))
                    buffer.append("\\");
                buffer.append(c);
            }
            else {
                switch (c) {
                case '[':
                    inCharClass++;
                    buffer.append(c);
                    break;
                case ']':
                    if (inCharClass > 0)
                        inCharClass--;
                    buffer.append(c);
                    break;
                case '%':
                    if (inCharClass == 0)
                        buffer.append(".*");
                    break;
                case '_':
                    if (inCharClass == 0)
                        buffer.append('.');
                    break;
                default: if (inCharClass == 0 && needsEscape(c))
                    buffer.append("\\");
                buffer.append(c);
                }
            }
        }
        return buffer.toString();
    }

    /**
     * These are the regex metacharacters that get a backslash when they must match literally. %
     * and _ are absent because a regex does not treat them specially.
     */
    private static char[] specialChars = {
        '^', '$', '{', '}', '(', ')', '?', '+', '[', ']', '*', '.', '|', '\\'
    };

    private static boolean needsEscape(char c){
        for (char ch : specialChars){
            if (c == ch)
                return true;
        }
        return false;
    }

    public boolean hasAggregation() {
        // True when either operand contains an aggregation.
        if (target.hasAggregation() || pattern.hasAggregation())
            return true;
        else
            return false;
    }

}
