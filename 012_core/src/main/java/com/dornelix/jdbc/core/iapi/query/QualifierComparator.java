/*
 * Holds a binary comparison whose operator is kept as free text and written between the inherited
 * lhs and an optional right expression. Every pass over the right side checks it for null first.
 * When it is null, append writes only the operator.
 */
package com.dornelix.jdbc.core.iapi.query;

import java.util.Collection;

public class QualifierComparator extends QualifierRHSClause {

	Expression right;

	String op;

	public QualifierComparator(Expression e1, Expression e2, String operator) {
		super(e1);
		right = e2;
		op = operator;
	}

	public void setQuery(Query pQuery) {
		super.setQuery(pQuery);

		if (right != null)
			right.setQuery(pQuery);
	}

	public void append(StringBuffer buf, int indent) {
		super.append(buf, indent);
		buf.append(" ").append(op);
		if (right != null)
			right.append(buf);
	}

	public void gatherErrors(Collection<String> errors) {
		super.gatherErrors(errors);
		if (right != null)
			right.gatherErrors(errors);
	}

	public void resolveNames() {
		super.resolveNames();
		if (right != null)
			right.resolveNames();
	}

	public String getComparator() {
		return op;
	}

	public void setComparator(String comparator) {
		op = comparator;
		notifyChanged();
	}

	public Expression getRhs() {
		return right;
	}

	/**
	 * The old right side is detached from the query before the new one is attached to this
	 * clause's query.
	 */
	public void setRhs(Expression right) {
		if (this.right != null)
			this.right.setQuery(null);

		this.right = right;

		if (this.right != null)
			this.right.setQuery(query);

		notifyChanged();
	}

	public String getOperatorString() {
		return op;
	}
}
