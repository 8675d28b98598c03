/*
 * Base for SQL expressions in a query. parse builds an expression from text and falls back to an
 * InvalidExpression when the text is null or empty or when parsing throws. toString renders the
 * expression through the subclass's append.
 */
package com.dornelix.jdbc.core.iapi.query;

import com.dornelix.jdbc.core.internal.query.InvalidExpression;

import java.util.Collection;

public abstract class Expression extends QuerySection {
    public static Expression parse(Query pQuery, String pClause) {
        if (pClause == null || pClause.length() == 0) {
            return new InvalidExpression("");
        }

        Expression cl;

        try {
            cl = QueryParser.parseExpression(pQuery, pClause);
        } catch (Throwable t) {
            cl = new InvalidExpression(pClause);
        }

        return cl;
    }

    abstract public void append(StringBuffer sb);

    public String toString() {
        StringBuffer sb = new StringBuffer();
        append(sb);
        // The trim removes the space that append implementations such as the column one write
        // first.
        return sb.toString().trim();
    }

    abstract public void insureJoins();

    abstract public void gatherErrors(Collection<String> errors);
}
