/*
 * Accumulates a formula's text as terms are visited. Range terms append their range's user
 * formula, regenerator terms append their own, and other terms add nothing. The function-structure
 * callbacks do nothing here, so operators and separators must be added by callers through append.
 */
package com.sytalin.engine.internal.formula;

/**
 * Stringifies terms. When a RangeTerm is encountered, the associated
 * Range is appended.
 */
public class TermStringifier implements TermVisitor {
	StringBuffer buffer = new StringBuffer();
	boolean forceTable = false;
	
	public  TermStringifier() {
		this(false);
	}
	
	public TermStringifier(boolean forceTable) {
		this.forceTable = forceTable;
	}
	
	public void visit(Term term) {
		// forceTable is passed through, so table names are written even for ranges in the same
		// table.
		if(term instanceof RangeTerm) {
			((RangeTerm)term).getRange().appendUserFormula(buffer, forceTable);
		} else if(term instanceof FormulaRegenerator){
			((FormulaRegenerator)term).appendUserFormula(buffer, forceTable);
		}
	}
	
	public void append(String tail) {
		buffer.append(tail);
	}
	
	public String toString() {
		return buffer.toString();
	}

	public void visitBeforeChildren(FunctionTerm term) {
		
	}

	public void visitAfterChildren(FunctionTerm term) {
		
	}

	public void visitAfterChild(FunctionTerm term) {
		
	}

}
