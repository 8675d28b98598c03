/*
 * Converts between a text formula over numbered conditions, such as "1 AND (2 OR NOT 3)", and a
 * term tree. composeQuery parses by recursive descent: findLogicalTerm chains operands with
 * AND/OR, findToken reads numbers, groups or NOT, and all steps share one ParsePosition cursor
 * that each step moves past what it consumed. getLogicalExpression prints a tree back as such
 * text. Both directions number leaves by their 1-based position in the caller's field-term list.
 */
package com.dornelix.general.data.core.api.qualifier;

import java.text.MessageFormat;
import java.text.ParseException;
import java.util.List;

public class QualifierBuilder {
	
	private IQualifierTermFactory<?> factory;

	public QualifierBuilder(IQualifierTermFactory<?> factory) {
		this.factory = factory;
	}
	
	/**
	 * Returns null for empty text or an empty term list. Parsing runs on the upper-cased text, so
	 * keywords match in any case. Any text left after the top term, such as a stray ')', is an
	 * error.
	 */
	public IQualifierTerm composeQuery(String logicalExpression, List<? extends IQualifierTerm> fieldTerms) 
			throws ParseException {
	
		if (logicalExpression.length() == 0 
					|| fieldTerms.isEmpty()) {
			return null;
		}
		
		ParsePosition ptr = new ParsePosition();
		
		IQualifierTerm query = findLogicalTerm(logicalExpression.toUpperCase(), ptr, fieldTerms, null);
		if (ptr.index() < logicalExpression.length()) {
			throwParseException(Messages.getString("QualifierBuilder.SyntaxError1"), ptr); //$NON-NLS-1$
		}
		
		return query;
	}

	/**
	 * Always throws; the return type only lets callers write return throwParseException(...). The
	 * cursor position fills the message's first placeholder.
	 */
	private IQualifierTerm throwParseException(String message, ParsePosition p) throws ParseException {
		throw new ParseException(MessageFormat.format(message, p.index()), p.index());
	}
	
	/**
	 * Reads one operand after skipping whitespace: a digit starts a field number, '(' starts a
	 * group and 'N' starts a negation. End of text or any other character is an error.
	 */
	private IQualifierTerm findToken(String logicalExpression, ParsePosition ptr, List<? extends IQualifierTerm> fieldTerms) throws ParseException {
		
		if (advanceWhitespace(logicalExpression, ptr)) {
			throwParseException(Messages.getString("QualifierBuilder.SyntaxError2"), ptr);  //$NON-NLS-1$
		}
		
		char c = logicalExpression.charAt(ptr.index());
		if (Character.isDigit(c)) {
			return findFieldTerm(logicalExpression, ptr, fieldTerms);
		}
		if (c == '(') {
			return findGroupingTerm(logicalExpression, ptr, fieldTerms);
		}
		
		if (c == 'N') {
			return findNotTerm(logicalExpression, ptr, fieldTerms);
		}
		
		return throwParseException(Messages.getString("QualifierBuilder.SyntaxError3"),  ptr); //$NON-NLS-1$
	}

	private boolean advanceWhitespace(String logicalExpression, ParsePosition ptr) {
		while (ptr.index() < logicalExpression.length() 
				&& Character.isWhitespace(logicalExpression.charAt(ptr.index()))) {
			ptr.increment();
		}
		
		return ptr.index() == logicalExpression.length();
	}

	/**
	 * Needs "NOT" plus at least one more character. It negates a single operand, not a chain, so
	 * "NOT 1 AND 2" parses as (NOT 1) AND 2.
	 */
	private IQualifierTerm findNotTerm(String logicalExpression, ParsePosition ptr,
			List<? extends IQualifierTerm> fieldTerms) throws ParseException {
		if ((ptr.index() + 3 < logicalExpression.length())) {
			String expr = logicalExpression.substring(ptr.index(), ptr.index() + 3);
			
			if (!expr.equals("NOT")) { //$NON-NLS-1$
				throwParseException(Messages.getString("QualifierBuilder.SyntaxError3"), ptr); //$NON-NLS-1$
			}
			
			IQualifierGroupingTerm term = factory.createGroupingTerm(true);
			ptr.increment(3);
			IQualifierTerm token = findToken(logicalExpression, ptr, fieldTerms);
			term.setGroupedTerm(token);
			
			return term;
		}
		
		return throwParseException(Messages.getString("QualifierBuilder.SyntaxError4"), ptr); //$NON-NLS-1$
	}
	
	/**
	 * Parses a full chain between '(' and ')'. Wrapping the chain in a grouping term lets it sit
	 * beside a different outer operator, because findLogicalTerm's mixing checks only look at
	 * logical terms.
	 */
	private IQualifierTerm findGroupingTerm(String logicalExpression, ParsePosition ptr, List<? extends IQualifierTerm> fieldTerms) throws ParseException {
		ptr.increment();
		IQualifierGroupingTerm term = factory.createGroupingTerm(false);
		
		IQualifierTerm token = findLogicalTerm(logicalExpression, ptr, fieldTerms, null);
		term.setGroupedTerm(token);
		
		boolean eof = advanceWhitespace(logicalExpression, ptr);
		
		if (eof 
				|| logicalExpression.charAt(ptr.index()) != ')') {
			throwParseException(Messages.getString("QualifierBuilder.SyntaxError5"), ptr); //$NON-NLS-1$
		}
		ptr.increment();
		
		return term;			
	}

	/**
	 * Tries "OR" first, then "AND"; each needs at least one character after it. When neither
	 * matches, it returns null and leaves the cursor where it was.
	 */
	private LogicalOperator findLogicalOperator(String logicalExpression, ParsePosition ptr) {
		int index = ptr.index();
		int end = logicalExpression.length();
		
		if (index + 2 < end) {
			if (logicalExpression.substring(index, index + 2).equals("OR")) { //$NON-NLS-1$
				ptr.increment(2);
				return LogicalOperator.OR;
			}
		}
		
		if (index + 3 < end) {
			if (logicalExpression.substring(index, index + 3).equals("AND")) { //$NON-NLS-1$
				ptr.increment(3);
				return LogicalOperator.AND;
			}
		}
		
		return null;
	}

	/**
	 * Reads an operand unless one is passed in. If an operator follows, it parses the rest
	 * recursively as the right side, so chains nest to the right: "1 AND 2 AND 3" gives AND(1,
	 * AND(2, 3)). It stops at the end of the text or at a non-operator such as ')', and leaves the
	 * cursor there.
	 */
	private IQualifierTerm findLogicalTerm(String logicalExpression, ParsePosition ptr, 
			List<? extends IQualifierTerm> fieldTerms, IQualifierTerm lhsTerm) throws ParseException {
		
		if (lhsTerm == null) {
			lhsTerm = findToken(logicalExpression, ptr, fieldTerms);
		}
		boolean eof = advanceWhitespace(logicalExpression, ptr);
		
		if (eof) {
			return lhsTerm;
		}
		
		LogicalOperator operator = findLogicalOperator(logicalExpression, ptr);
		
		if (operator == null) {
			return lhsTerm;
		}
		IQualifierTerm rhsTerm = findLogicalTerm(logicalExpression, ptr, fieldTerms, null);

		// These checks reject mixed operators without parentheses. For "1 AND 2 OR 3" the right
		// side comes back as OR(2, 3), whose operator differs from AND, so the parse throws.
		if (lhsTerm instanceof IQualifierLogicalTerm) {
			if (((IQualifierLogicalTerm)lhsTerm).getOperator() != operator) {
				throwParseException(Messages.getString("QualifierBuilder.AndOrProblem"), ptr);  //$NON-NLS-1$
			}
		}
		if (rhsTerm instanceof IQualifierLogicalTerm) {
			if (((IQualifierLogicalTerm)rhsTerm).getOperator() != operator) {
				throwParseException(Messages.getString("QualifierBuilder.AndOrProblem"), ptr); //$NON-NLS-1$
			}
		}
		
		return factory.createLogicalTerm(lhsTerm, operator, rhsTerm);
	}
	
	/**
	 * Reads the digit run as a 1-based index, so "12" yields fieldTerms.get(11). Zero, an index
	 * past the end, or a number too large for an int all raise the same syntax error.
	 */
	private IQualifierTerm findFieldTerm(String logicalExpression, ParsePosition ptr,
			List<? extends IQualifierTerm> fieldTerms) throws ParseException {
		StringBuilder b = new StringBuilder();
		while (ptr.index() < logicalExpression.length() 
				&& Character.isDigit(logicalExpression.charAt(ptr.index()))) {
			b.append(logicalExpression.charAt(ptr.index()));
			ptr.increment();
		}

		int index;
		try {
			index = Integer.parseInt(b.toString());
		} catch (NumberFormatException e) {
			return throwParseException(Messages.getString("QualifierBuilder.SyntaxError6"), ptr); //$NON-NLS-1$
		}
		if (index > 0 && index <= fieldTerms.size()) {
			return  fieldTerms.get(index-1);
		}
		return throwParseException(Messages.getString("QualifierBuilder.SyntaxError6"), ptr); //$NON-NLS-1$
	}

	
	public String getLogicalExpression(IQualifierTerm rootTerm, List<? extends IQualifierTerm> fieldTerms) {
		StringBuilder b = new StringBuilder();
		appendLogicalExpression(b, rootTerm, fieldTerms);
		return b.toString();
	}

	/**
	 * A leaf prints its number, found with indexOf. A negated group prints "NOT " and then its
	 * inner term; any other group wraps its inner term in parentheses. Term kinds not handled here
	 * print nothing.
	 */
	private void appendLogicalExpression(StringBuilder b, IQualifierTerm term, List<? extends IQualifierTerm> fieldTerms) {
		if (term instanceof IQualifierFieldComparatorTerm) {
			int index = fieldTerms.indexOf(term);
			b.append(Integer.toString(index+1));
		}
		else if (term instanceof IQualifierGroupingTerm) {
			IQualifierGroupingTerm gt = (IQualifierGroupingTerm) term;
			if (gt.isNegated()) {
				b.append("NOT "); //$NON-NLS-1$
			}
			else b.append('(');
			appendLogicalExpression(b, gt.getGroupedTerm(), fieldTerms);
			if (!gt.isNegated()) b.append(')');
		}
		else if (term instanceof IQualifierLogicalTerm) {
			IQualifierLogicalTerm t = (IQualifierLogicalTerm) term;
			appendTerm(b, t.getLeftHandTerm(), t.getOperator(), fieldTerms);
			b.append(' ');
			b.append(t.getOperator().name());
			b.append(' ');
			appendTerm(b, t.getRightHandTerm(), t.getOperator(), fieldTerms);
		}
		else if (term instanceof ILogicErrorTerm) {
			b.append(((ILogicErrorTerm)term).getLogic());
		}
	}
	
	/**
	 * Adds parentheses only around a logical child whose operator differs from the parent's, so
	 * AND(1, OR(2, 3)) built directly prints as "1 AND (2 OR 3)".
	 */
	private void appendTerm(StringBuilder b, IQualifierTerm term, LogicalOperator op, List<? extends IQualifierTerm> fieldTerms) {
		boolean needsParen = term instanceof IQualifierLogicalTerm &&
								((IQualifierLogicalTerm)term).getOperator() != op;
		if (needsParen) b.append('(');
		appendLogicalExpression(b, term, fieldTerms);
		if (needsParen) b.append(')');
	}
	
	/**
	 * The cursor shared across one parse; each composeQuery call creates a fresh one that starts
	 * at 0.
	 */
	private class ParsePosition {
		private int index = 0;
		
		int increment() {
			return increment(1);
		}
		
		int increment(int amount) {
			index+=amount;
			return index;
		}
		
		int index() {
			return index;
		}
	}
}
