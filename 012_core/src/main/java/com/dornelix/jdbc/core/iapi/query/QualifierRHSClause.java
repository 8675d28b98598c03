/*
 * Adds a replaceable right-hand expression, so callers can swap operands without knowing the
 * clause type.
 */
package com.dornelix.jdbc.core.iapi.query;

public abstract class QualifierRHSClause extends QualifierLHSClause {
	public QualifierRHSClause(Expression lhs) {
		super(lhs);
	}

	public abstract void setRhs(Expression rhs);

	public abstract Expression getRhs();
}
