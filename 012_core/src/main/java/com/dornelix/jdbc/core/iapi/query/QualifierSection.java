package com.dornelix.jdbc.core.iapi.query;

/**
 * A QualifierSection represents a clause in a SQL query qualifier, ie, where clause.
 * The <code>QualifierSection</code> class is extended by several classes.
 * <ul>
 *   <li><code>QualifierClause</code></li>
 *   <li><code>QualifierClauseList</code></li>
 *   <li><code>QualifierBetween</code></li>
 *   <li><code>QualifierComparator</code></li>
 *   <li><code>QualifierParens</code></li>
 *   <li><code>QualifierLHSClause</code></li>
 * </ul>
 *
 */
public abstract class QualifierSection extends QuerySection {
    public void append(StringBuffer sb) {
        append(sb, 0);
    }

    abstract public void append(StringBuffer sb, int indent);

    /**
     * Starts a new line, then adds three spaces per level.
     */
    public void indent(StringBuffer sb, int indent) {
        sb.append("\n");
        while (indent-- > 0)
            sb.append("   ");
    }

    /**
     * Drops the newline written by the first indent, so the text starts at the first clause. An
     * empty list gives an empty string.
     */
    public String generate() {
        StringBuffer sb = new StringBuffer();
        append(sb, 0);
        sb.replace(0, 1, "");

        return sb.toString();
    }
}
