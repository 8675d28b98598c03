/*
 * Callbacks for a term-tree walk: each term, and around function terms' children.
 */
package com.sytalin.engine.internal.formula;

public interface TermVisitor {

	void visit(Term term);

	void visitBeforeChildren(FunctionTerm term);

	void visitAfterChildren(FunctionTerm term);

	void visitAfterChild(FunctionTerm term);

}
