package com.dornelix.jdbc.core.iapi.query;

import java.util.Collection;
import java.util.Iterator;

/**
 * A parenthetical statement within an SQL qualifier.  The QualifierParens are the nested structures within the qualifier.
 *
 */
public class QualifierParens extends QualifierClause {

    QualifierClauseList inside;

    public QualifierParens(QualifierClauseList qc1) {
        super();
        setInside(qc1);
    }

    /**
     * The closing bracket goes on its own line. " AND" or " OR " plus " (" is six characters, so
     * six spaces of padding put ")" under "(".
     */
    public void append(StringBuffer sb, int indent) {
        super.append(sb, indent);
        sb.append(" (");
        inside.append(sb, indent + 2);
        indent(sb, indent);

        // if there is a conjunction, add padding.
        if (conjunction != Conjunction.cNone)
            sb.append("      ");

        sb.append(")");
    }

    public void gatherErrors(Collection<String> errors) {
        inside.gatherErrors(errors);
    }

    public void resolveNames() {
        inside.resolveNames();
    }

    public void setQuery(Query pQuery) {
        super.setQuery(pQuery);

        if (inside != null)
            inside.setQuery(pQuery);
    }

    /**
     * inside must be non-null and non-empty. The first nested conjunction moves out to the parens
     * and is cleared inside, so the list reads as a fresh start.
     */
    protected void setInside(QualifierClauseList inside) {

        if (this.inside != null)
            this.inside.setQuery(null);

        this.inside = inside;
        if (this.inside != null)
            this.inside.setQuery(query);

        // the parens take over the conjunction of the first nested clause
        setConjunction(inside.getClause(0).getConjunction());

        // set the nested clauses conjunction to null
        inside.getClause(0).setConjunction(null);

        notifyChanged();
    }

    public QualifierClauseList getInside() {
        return inside;
    }

    // if this clause is deleted, the qualifiers that are in the nested list are caused to be conjoined
    public void delete() {
        if (parent != null) {
            int index = parent.getIndexOf(this);
            if (index >= 0) {
                boolean first = true;
                for (Iterator<QualifierClause> i = inside.getClauses().iterator(); i.hasNext();) {
                    QualifierClause cl = i.next();
                    if (first)
                        cl.setConjunction(getConjunction());
                    parent.addClause(cl, index++);
                    first = false;
                }

                super.delete();
            }
        }
    }
}
