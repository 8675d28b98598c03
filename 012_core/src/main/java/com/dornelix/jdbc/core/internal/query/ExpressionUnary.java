/*
 * Represents a prefix operator applied to one non-null subexpression. append writes a space, the
 * operator, then the operand; all other passes are forwarded to the operand.
 */
package com.dornelix.jdbc.core.internal.query;

import com.dornelix.jdbc.core.iapi.query.Expression;
import com.dornelix.jdbc.core.iapi.query.Query;

import java.util.Collection;

public class ExpressionUnary extends Expression {
	String operator;
	Expression expression;

	public ExpressionUnary(String operator, Expression expression) {
		this.operator = operator;
		this.expression = expression;
	}

	public void setQuery(Query query) {
		super.setQuery(query);
		expression.setQuery(query);
	}

	/**
	 * Example: operator "-" over a constant rendering " 5" gives " - 5".
	 */
	public void append(StringBuffer out) {
		out.append(' ');
		out.append(operator);
		expression.append(out);
	}

	public void gatherErrors(Collection<String> errors) {
		expression.gatherErrors(errors);
	}

	public void resolveNames() {
		expression.resolveNames();
	}

	public void insureJoins() {
		expression.insureJoins();
	}
}
