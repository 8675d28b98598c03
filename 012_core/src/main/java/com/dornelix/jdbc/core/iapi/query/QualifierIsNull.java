/*
 * Tests an lhs expression for IS NULL or IS NOT NULL, with no right side. The not flag chooses the
 * text that getOperatorString returns and append writes.
 */
package com.dornelix.jdbc.core.iapi.query;

public class QualifierIsNull extends QualifierLHSClause {
    public QualifierIsNull(Expression expr, boolean pNot) {
        super(expr);
        not = pNot;
    }

    boolean not;

    public void append(StringBuffer sb, int indent) {
        super.append(sb, indent);
        sb.append(" ").append(getOperatorString());
    }

    public String getOperatorString() {
        return not ? "IS NOT NULL" : "IS NULL";
    }

    public void setNot(boolean not) {
        this.not = not;
        notifyChanged();
    }
}
