/*
 * Turns formula text into range, using, constraint and term objects bound to a matrix, and
 * rewrites parser error messages into plainer words. The range methods all go through parse, which
 * points one shared static FormulaParser at the new text through initParser and then builds the
 * range kind named by the class argument. Parse errors there become TermException. parseExpression
 * instead uses the static parseTerm and never throws: on any failure it hands back an invalid term
 * holding the original text.
 */
package com.sytalin.engine.iapi.formula;

import com.sytalin.engine.api.QExpression;
import com.sytalin.engine.api.QExpressionLHSRange;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.formula.QExpressionRange;
import com.sytalin.engine.api.formula.QFormulaConstraintRange;
import com.sytalin.engine.api.formula.QFormulaLHSRange;
import com.sytalin.engine.api.formula.QFormulaRHSRange;
import com.sytalin.engine.api.formula.QUsing;
import com.sytalin.engine.api.formula.term.QInvalidTerm;
import com.sytalin.engine.api.formula.term.QTerm;
import com.sytalin.engine.api.formula.term.TermException;
import com.sytalin.engine.internal.formula.Expression;
import com.sytalin.engine.internal.formula.ExpressionContext;
import com.sytalin.engine.internal.formula.ExpressionLHSRange;
import com.sytalin.engine.internal.formula.ExpressionRHSRange;
import com.sytalin.engine.internal.formula.FormulaLHSRange;
import com.sytalin.engine.internal.formula.FormulaRHSRange;
import com.sytalin.engine.internal.formula.RangeNonEval;
import com.sytalin.engine.internal.formula.Term;
import com.sytalin.engine.internal.formula.Using;
import com.sytalin.engine.internal.formula.parser.FormulaParser;
import com.sytalin.engine.internal.formula.parser.ParseException;
import com.sytalin.engine.internal.matrix.Matrix;
import com.dornelix.general.core.iapi.util.ObjectUtilities;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FormulaUtilities {
	/**
	 * Shared by every call to parse: it is created on the first call and reused with new text on
	 * later calls.
	 */
	private static FormulaParser parser;

	/**
	 * Must run before RangeInTable, so that the parser reads the current string rather than the
	 * previous one.
	 */
	private static void initParser(String parseString) {
		if (parser == null)
			parser = new FormulaParser(parseString);
		else
			parser.ReInit(parseString);
	}

	/**
	 * The class argument tells the parser which range implementation to build, and
	 * ObjectUtilities.cast returns it as T. Only ParseException is wrapped, with a message prefix;
	 * other exceptions propagate unchanged.
	 */
	static <T extends QExpressionRange> T parse(QMatrix factory, String parseString, Class<T> clazz)
			throws TermException {
		initParser(parseString);
		try {
			return ObjectUtilities.cast(parser.RangeInTable((Matrix) factory, clazz));
		} catch (ParseException e) {
			throw new TermException("Error while parsing ranges: ", e);
		}
	}

	/**
	 * The term is parsed with the expression as its context, then stored as the expression's
	 * logical representation. Any Throwable, including a failed cast of factory or expression,
	 * gives a QInvalidTerm for parseString. If parseTerm itself fails, the expression is not
	 * updated.
	 */
	public static QTerm parseExpression(QMatrix factory, String parseString, QExpression expression) {
		try {
			Term term = FormulaParser.parseTerm((Matrix) factory, parseString, ExpressionRHSRange.class, (ExpressionContext) expression);
			term.setContext(expression);
			((Expression) expression).setLogicalRepresentation(null, term);
			return term;
		} catch (Throwable t) {
			return QInvalidTerm.cFactory.create(parseString);
		}
	}

	/**
	 * This method and the wrappers after it differ only in the class passed to parse; for example,
	 * parseConstraint builds a RangeNonEval.
	 */
	public static QFormulaRHSRange parseFormulaRHSRange(QMatrix factory, String parseString) throws TermException {
		return parse(factory, parseString, FormulaRHSRange.class);
	}

	public static QFormulaLHSRange parseFormulaLHS(QMatrix factory, String parseString) throws TermException {
		return parse(factory, parseString, FormulaLHSRange.class);
	}

	public static QUsing parseUsing(QMatrix factory, String parseString) throws TermException {
		return parse(factory, parseString, Using.class);
	}

	public static QFormulaConstraintRange parseConstraint(QMatrix factory, String parseString) throws TermException {
		return parse(factory, parseString, RangeNonEval.class);
	}

	public static QExpressionLHSRange parseExpressionLHS(QMatrix factory, String parseString) throws TermException {
		return parse(factory, parseString, ExpressionLHSRange.class);
	}

	/**
	 * Group 1 is the token found, group 2 the line, group 3 the column and group 4 the expected
	 * text. DOTALL lets the expected text span several lines, and matches() requires the whole
	 * message to fit.
	 */
	private static final Pattern cParserMessage = Pattern.compile("Encountered \"(.*)\" at line (\\d+), column (\\d+)\\. Was expecting (.*)\\.", Pattern.DOTALL);

	/**
	 * Puts a formula parser message into plainer words: 'Encountered "+" at line 1, column 7. Was
	 * expecting an expression.' becomes 'Unexpected "+" at character 7; expected an expression.'.
	 * Other messages, and null, come back as they are.
	 */
	public static String getHumanReadableErrorMessage(String message) {
		Matcher matcher = message == null ? null : cParserMessage.matcher(message);
		if (matcher == null || !matcher.matches())
			return message;
		String where = "1".equals(matcher.group(2)) ? "character " + matcher.group(3) : "line " + matcher.group(2) + ", character " + matcher.group(3);
		// "<EOF>" is reported as "end of text"; any other token is kept in quotes.
		String found = "<EOF>".equals(matcher.group(1)) ? "end of text" : "\"" + matcher.group(1) + "\"";
		return "Unexpected " + found + " at " + where + "; expected " + matcher.group(4) + ".";
	}

}
