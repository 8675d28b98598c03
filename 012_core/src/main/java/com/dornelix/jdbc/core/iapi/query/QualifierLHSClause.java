/*
 * Base for qualifier clauses built on one left-hand expression. append writes the indent and
 * conjunction, then the lhs, and subclasses add their operator after it.
 */
package com.dornelix.jdbc.core.iapi.query;

import java.util.Collection;

public abstract class QualifierLHSClause extends QualifierClause implements Cloneable {
    Expression lhs;

    protected QualifierLHSClause(Expression expr) {
        lhs = expr;
    }

    public Expression getLhs() {
        return lhs;
    }

    public void setLhs(Expression lhs) {
        this.lhs = lhs;
        notifyChanged();
    }

    public void append(StringBuffer sb, int indent) {
        super.append(sb, indent);
        lhs.append(sb);
    }

    public void gatherErrors(Collection<String> errors) {
        lhs.gatherErrors(errors);
    }

    public abstract String getOperatorString();

    public void resolveNames() {
        lhs.resolveNames();
    }

    public QualifierLHSClause clone() {
        try {
            // Object.clone gives a shallow copy, so the clone shares its lhs, parent and
            // conjunction with this clause.
            return (QualifierLHSClause) super.clone();
        } catch (CloneNotSupportedException e) {
            // should never get here
            throw new RuntimeException(e);
        }
    }
}
