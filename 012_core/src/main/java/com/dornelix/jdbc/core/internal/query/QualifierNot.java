/*
 * Represents a negated qualifier section. append writes the base clause text at the given indent,
 * then " NOT", then the wrapped section one indent level deeper.
 */
package com.dornelix.jdbc.core.internal.query;

import com.dornelix.jdbc.core.iapi.query.QualifierClause;
import com.dornelix.jdbc.core.iapi.query.QualifierSection;
import com.dornelix.jdbc.core.iapi.query.Query;

import java.util.Collection;

public class QualifierNot extends QualifierClause {
    QualifierSection next;

    /**
     * next must be non-null before append, gatherErrors or resolveNames run, because those methods
     * call it without a check.
     */
    public QualifierNot(QualifierSection next) {
        this.next = next;
    }   

    public void setQuery(Query query) {
        super.setQuery(query);
        if ( next != null )
            next.setQuery(query);
    }

    public void append(StringBuffer out, int indent)
    {   
        super.append(out, indent);
        out.append(" NOT");
        next.append(out, indent+1);
    }   

    public void gatherErrors(Collection<String> errors) {
        next.gatherErrors(errors);
    }   

    public void resolveNames() {
        next.resolveNames();
    }   
    
}
