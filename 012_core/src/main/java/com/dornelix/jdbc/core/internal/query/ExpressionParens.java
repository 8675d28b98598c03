/*
 * Wraps one non-null subexpression in parentheses when rendered and passes every other tree pass
 * straight through to it.
 */
package com.dornelix.jdbc.core.internal.query;

import com.dornelix.jdbc.core.iapi.query.Expression;
import com.dornelix.jdbc.core.iapi.query.Query;

import java.util.Collection;

public class ExpressionParens extends Expression {
	Expression inside;
	
	public ExpressionParens(Expression inside) {
		this.inside = inside;
	}

	public void setQuery(Query query) {
		super.setQuery(query);
		inside.setQuery(query);
	}

	public void append(StringBuffer out) {
		// Example: an inner expression rendering " a = 1" comes out as " ( a = 1 )".
		out.append(" (");
		inside.append(out);
		out.append(" )");
	}

	public void gatherErrors(Collection<String> errors) {
		inside.gatherErrors(errors);
	}

	public void resolveNames() {
		inside.resolveNames();
	}

	public void insureJoins() {
		inside.insureJoins();
	}
}
