/*
 * Holds a BETWEEN or NOT BETWEEN condition that tests the inherited lhs against a low and a high
 * bound expression. Query binding, name resolution and error gathering go through the lhs and then
 * both bounds. The setters detach an old bound from the query before attaching the new one, then
 * call notifyChanged.
 */
package com.dornelix.jdbc.core.iapi.query;

import java.util.Collection;

public class QualifierBetween extends QualifierRHSClause {

	boolean not;
	// the bounds of the range; the tested expression is the lhs
	Expression lowExpression, highExpression;

	public QualifierBetween(Expression lhs, Expression low, Expression high,
			boolean not) {
		super(lhs);
		this.not = not;
		highExpression = high;
		lowExpression = low;
	}

	public void setQuery(Query pQuery) {
		super.setQuery(pQuery);

		if (lowExpression != null)
			lowExpression.setQuery(pQuery);
		if (highExpression != null)
			highExpression.setQuery(pQuery);
	}

	public void append(StringBuffer buf, int indent) {
		super.append(buf, indent);

		if (not)
			buf.append(" NOT");

		// With lhs a, bounds 1 and 5 and not set, the conjunction is followed by " a NOT BETWEEN 1
		// AND 5".
		buf.append(" BETWEEN");
		// append, gatherErrors and resolveNames need both bounds set; only setQuery tolerates a
		// null bound.
		lowExpression.append(buf);

		buf.append(" AND");
		highExpression.append(buf);
	}

	public void gatherErrors(Collection<String> errors) {
		super.gatherErrors(errors);
		lowExpression.gatherErrors(errors);
		highExpression.gatherErrors(errors);
	}

	public void resolveNames() {
		super.resolveNames();
		lowExpression.resolveNames();
		highExpression.resolveNames();
	}

	public Expression getLow() {
		return lowExpression;
	}

	public void setLow(Expression lowExpression) {
		if (this.lowExpression != null)
			this.lowExpression.setQuery(null);

		this.lowExpression = lowExpression;

		if (this.lowExpression != null)
			this.lowExpression.setQuery(query);

		notifyChanged();
	}

	public Expression getHigh() {
		return highExpression;
	}

	public void setHigh(Expression highExpression) {
		if (this.highExpression != null)
			this.highExpression.setQuery(null);

		this.highExpression = highExpression;

		if (this.highExpression != null)
			this.highExpression.setQuery(query);

		notifyChanged();
	}

	public String getOperatorString() {
		return not ? "NOT BETWEEN" : "BETWEEN";
	}

	public void setNot(boolean not) {
		this.not = not;
		notifyChanged();
	}

	/**
	 * The generic right-hand side maps to the low bound, so setRhs leaves the high bound
	 * unchanged.
	 */
	public void setRhs(Expression low) {
		setLow(low);
	}

	public Expression getRhs() {
		return getLow();
	}
}
