/*
 * Represents a binary operator node that joins two subexpressions. append writes the left operand,
 * then a space and the operator, then the right operand; every other pass recurses into the left
 * operand first, then the right.
 */
package com.dornelix.jdbc.core.internal.query;

import com.dornelix.jdbc.core.iapi.query.Expression;
import com.dornelix.jdbc.core.iapi.query.Query;

import java.util.Collection;

public class ExpressionInfix extends Expression {
	String operator;
	Expression left;
	Expression right;

	public ExpressionInfix(String operator, Expression left, Expression right) {
		this.operator = operator;
		this.left = left;
		this.right = right;
	}

	public void setQuery(Query query) {
		super.setQuery(query);
		left.setQuery(query);
		right.setQuery(query);
	}

	/**
	 * Relies on the right operand writing its own leading space: with "=" and constants a and 1
	 * the text is " a = 1". Both operands must be non-null, because every method here calls both.
	 */
	public void append(StringBuffer out) {
		left.append(out);
		out.append(' ');
		out.append(operator);
		right.append(out);
	}

	public void gatherErrors(Collection<String> errors) {
		left.gatherErrors(errors);
		right.gatherErrors(errors);
	}

	public void resolveNames() {
		left.resolveNames();
		right.resolveNames();
	}

	public void insureJoins() {
		left.insureJoins();
		right.insureJoins();
	}
}
