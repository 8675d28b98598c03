package com.sytalin.engine.iapi;

import com.sytalin.engine.api.QFormula;
import com.sytalin.engine.iapi.formula.IFormulaVisitor;
import com.sytalin.engine.internal.formula.Formula;
import com.dornelix.general.core.api.factory.IFactory;
import com.dornelix.general.core.api.property.IHasAnonymousProperties;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.iapi.factory.GenericFactory;
import com.dornelix.general.core.iapi.numberformat.LocaleManager;

import java.util.Set;

/**
 * The internal extension of {@link QFormula} for various internal
 * implementation details.  It introduces a type-safe {@link #cFactory}.
 *
 *
 */
public interface QInternalFormula
		extends QInternalExpressionContext, QFormula, IHasAnonymousProperties {

	/**
	 * Factory for Formula objects.
	 */
	public static final IFactory<QInternalFormula> cFactory =
		new GenericFactory<QInternalFormula>(Formula.class);

	/**
	 * The number of cells calculated by this formula range.
	 *
	 * @return the cell count.
	 */
	public int getActualCalculatedCellCount();

	/**
	 * Indicates whether this formula contains an eclipse operator
	 * as part of the definition term.
	 *
	 * @return <code>true</code> if an eclipse is present.
	 */
	public boolean hasEclipses();

	/**
	 * Retrieve a set (unordered collection) of all strings that
	 * are referred to in this formula which look like references
	 * to other ranges in the model (prefix determines which
	 * matrix) or within the matrix (same prefix).  Any use of an
	 * eclipse creates a range that contains the eclipse operator
	 * as part of the string (e.g. "a.c1-c6.."), any such range
	 * references use of an eclipse.
	 *
	 * @param suppressConstants indicates whether references to
	 *   constants should be included in the Set, value of 'true'
	 *   meaning that constants are not part of the Set.
	 * @param suppressNamedRanges indicates whether references to
	 *   named Ranges should include Cell and Range coordinates
	 *   within those definitions.  A value of 'true' means that
	 *   the range name is returned only, while false means the
	 *   coordinates should be returned.
	 */
	public Set<String> getReferences(
			boolean suppressConstants, boolean suppressNamedRanges);

	/**
	 * Primes the string representation of term and, only if non-
	 * null, stores it with the formula so that if the formula is
	 * changed, the user entry is not lost.
	 *
	 * @param userEntryString if non-null, this is stored with the
	 *   formula as its string representation; if null, a string
	 *   representation is generated from the formula's term.
	 */
	public void primeStringRepresentation(String userEntryString);

	/**
	 * Visits each cell specified by this formula.
	 *
	 * @param visitor This object's <code>visit(location)</code>
	 *   method will be called on it for each location specified
	 *   by the formula.
	 * @param within A mutable coordinate (argument) which is modified
	 *   for each location of the formula; using a single such object
	 *   for all locations is much more efficient.
	 */
	public void visitForLocation(
			IFormulaVisitor visitor, XCoordinate within);

	public void visitForLocation(
			IFormulaVisitor visitor, XCoordinate within, boolean mustHaveValue);

	/**
	 * Update the formatting of cell ranges specified in the slice of
	 * this formula.
	 */
	public void autoFormat();

	public boolean isSummary();

	/**
	 * Static utility methods for SytalinFormula objects.
	 */
	public static class Util {

		/**
		 * Translates any separators found in the input string and
		 * which matches a value in the LocaleManager so that the
		 * string is in Engines standard format ('.' is the decimal
		 * separator and ',' is the argument separator).
		 *
		 * @param input The string in which to translate digit
		 *   separator, and non-localized argument separator
		 *   characters (';') to Engine standard equivalents.
		 *   Contents of single- and double-quoted strings are not
		 *   translated.
		 * @return A String with locale-specific separators
		 *   translated into Engine standard separators.
		 */
		public static String translateSeparatorsInFormula(String input) {

			// A null input is returned as null.
			if (null != input) {

				char decimalSeparatorChar =
					LocaleManager.instance().getDecimalSeparatorChar();

				// When the locale already uses '.', the input is returned untouched, and ';' is
				// not turned into ',' either.
				if (decimalSeparatorChar != '.') {

					// Every edit replaces one character with one character, so indices into the
					// buffer stay aligned with the input.
					StringBuffer buffer = new StringBuffer(input);
					char quoteChar = 0;
					char prevChar = 0;

					for (int c = 0, cl = buffer.length(); c < cl; c++) {

						char oneChar = buffer.charAt(c);

						// A quoteChar of 0 means outside any quoted text. Inside quoted text
						// nothing is rewritten until the same quote character appears again, so a
						// ' inside "..." does not end the string.
						if (0 != quoteChar) {

							if (quoteChar == oneChar) {
								quoteChar = 0;
							}
						} else {

							switch (oneChar) {

								case '\"':
								case '\'':
									quoteChar = oneChar;
									break;

								// Parentheses are left unchanged but still become prevChar, so a
								// separator directly before ')' is never rewritten.
								case '(':
								case ')':
									break;

								// ';' outside quotes becomes Engine's argument separator ','.
								case ';':
									buffer.setCharAt(c, ',');
									break;

								default:

									// A locale separator is rewritten only when a digit follows
									// it. With ',' as the separator, "3,25" becomes "3.25", while
									// "a,b" is unchanged.
									if ((prevChar == decimalSeparatorChar) && Character.isDigit(oneChar)) {
										buffer.setCharAt(c - 1, '.');
									}
									
									break;
							}
						}

						// prevChar is updated for every character, including quoted ones, so the
						// closing quote, not the separator before it, precedes the next character.
						prevChar = oneChar;
					}

					input = buffer.toString();
				}
			}

			return input;
		}	
	}
}
