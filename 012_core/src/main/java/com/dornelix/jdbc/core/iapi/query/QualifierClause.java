package com.dornelix.jdbc.core.iapi.query;

public abstract class QualifierClause extends QualifierSection {

    // the parent is a list of clauses that this clause exists in
    QualifierClauseList parent;

    /**
     * cNone is the value the first clause of a list keeps.
     */
    Conjunction conjunction = Conjunction.cNone;

    public QualifierClause() {
        super();
    }

    /**
     * Null is stored as cNone, so conjunction is never null.
     */
    public void setConjunction(Conjunction c) {
        if (c == null)
            c = Conjunction.cNone;

        conjunction = c;
        notifyChanged();
    }

    public Conjunction getConjunction() {
        return conjunction;
    }

    public QualifierClauseList getParent() {
        return parent;
    }

    protected void setParent(QualifierClauseList parent) {
        this.parent = parent;
        notifyChanged();
    }

    // Replace the current qualifier clause in the parent list with another
    // clause, which takes over this clause's conjunction.
    public void replace(QualifierClause newLine) {
        // Copied before the swap, but addClause still clears it if the position is first.
        newLine.setConjunction(getConjunction());
        parent.replace(this, newLine);
    }

    public void append(StringBuffer sb, int indent) {
        indent(sb, indent);
        conjunction.append(sb);
    }

    /**
     * Needs a parent list. The list clears parent and query.
     */
    public void delete() {
        parent.remove(this);
    }
}
