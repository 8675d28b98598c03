/*
 * Represents a range phrase that pairs a formula range with a target category, possibly in another
 * matrix. The factory parses the range text into a Using, then looks up the category by name and
 * attaches it. Lookup and parse failures surface as TermException. activate registers nodeListener
 * on the category and deactivate removes it, so the two calls must be paired. Every string form
 * writes the range, then the prefix, then the category. The category is qualified with its matrix
 * and "::" when the target matrix differs from the context's or forceTable is set.
 */
package com.sytalin.engine.internal.formula;

import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QNodeRange;
import com.sytalin.engine.api.formula.FunctionParameterType;
import com.sytalin.engine.api.formula.QUsing;
import com.sytalin.engine.api.formula.term.TermException;
import com.sytalin.engine.iapi.formula.FormulaUtilities;
import com.sytalin.engine.internal.category.Category;
import com.sytalin.engine.internal.formula.parser.ParseException;
import com.sytalin.engine.internal.matrix.Matrix;
import com.dornelix.general.core.iapi.Printf;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

public class Using extends FormulaRHSRange implements QUsing {
	
	public static class Factory implements QUsing.Factory {
		public Using create(QMatrix rangeMatrix, String range, QMatrix catMatrix, String catName) throws TermException {
			// The parsed range term is cast to Using, then the category is attached with " as " as
			// the separator.
			Using using = (Using)FormulaUtilities.parseUsing(rangeMatrix, range);
			try {
				using.setupAsPhrase((Matrix)catMatrix, catName, " as ");
			} catch(ParseException pe) {
				throw new TermException("Error while parsing ranges: ", pe);
			}
			return using;
		}
		

		public Using create(QMatrix matrix, QCategory categoryRange, QMatrix catMatrix, QCategory category) throws TermException {
			// Escaped names are passed so they survive being parsed again.
			return create(matrix, categoryRange.getEscapedName(), catMatrix, category.getEscapedName());
		}

		public Using create(QNodeRange range, QMatrix catMatrix, QCategory category) {
			try {
				// This overload declares no checked exception, so a TermException is rethrown
				// unchecked.
				return create(range.getMatrix(), range.toString(false), catMatrix, category.getEscapedName());
			} catch (TermException te) {
				throw new RuntimeException(te);
			}
		}
	}
	
	public static final Using.Factory cFactory = new Using.Factory();
	
	protected Category targetCategory;
	protected Matrix targetMatrix;
	
	protected String categoryPrefix;
	
	/**
	 * Looks up the named category in the table and sets up this Using as a phrase on it.
	 **/
	public void setupAsPhrase(Matrix table, String categoryName, String categoryPrefix) throws InternalParseException {
		// A null result means the table has no category of that name; the error message names both
		// the category and the table.
		targetCategory = table.getCategoryNamed(categoryName);
		
		if(targetCategory == null) {
			throw new InternalParseException(Printf.format(Messages.getString("Using0"), //$NON-NLS-1$
					new Object[] { categoryName, table.getName() })); //$NON-NLS-1$
		}
		
		setupAsPhrase(table, targetCategory, categoryPrefix);
	}
	
	/**
	 * No lookup is done here; the matrix is kept so that string forms can decide whether to
	 * qualify the category.
	 */
	public void setupAsPhrase(Matrix table, Category category, String categoryPrefix) {
		targetMatrix = table;
		targetCategory = category;
		this.categoryPrefix = categoryPrefix;
	}
	
	/**
	 * preActivate sets the context and cValue type before the listener is added and base
	 * activation runs.
	 */
	protected void activate(ExpressionContext context) throws TermException {	
		super.preActivate(context, FunctionParameterType.cValue, false);
		targetCategory.addListener(nodeListener);
		super.activate();
	}
	
	@Override
	protected void deactivate() {
		super.deactivate();
		
		targetCategory.removeListener(nodeListener);
	}

	@Override
	public void append(StringBuffer buffer, boolean includeOffsets, boolean forceTable) {
		super.append(buffer, includeOffsets, forceTable);
		buffer.append(categoryPrefix);
		
		// For example, a category in the context's own matrix with forceTable false is written
		// without a prefix, as just its quoted name.
		if(targetMatrix != getContext().getMatrix() || forceTable) {
			buffer.append(targetMatrix.getQuotedName());
			buffer.append("::");
		}
		
		buffer.append(targetCategory.getQuotedName());
	}
	
	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(Messages.getString("Using3")); //$NON-NLS-1$
		append(buffer, true);
		return buffer.toString();
	}
	
	/**
	 * Compares the non-referenced categories by count and containment, so their order does not
	 * matter.
	 */
	public boolean isParallel(Using other) {
		// Parallel is only supported in the same matrix.
		if(targetMatrix != other.targetMatrix)
			return false;
		
		// The non-referenced categories must be the same
		List<Category> otherNonRefCats = other.getNonReferencedCategories();
		List<Category> nonRefCats = getNonReferencedCategories();
		if(otherNonRefCats.size() != nonRefCats.size()
				|| !otherNonRefCats.containsAll(nonRefCats))
			return false;
		
		return true;
	}
	
	@Override
	public Matrix getTargetMatrix() {
		return targetMatrix;
	}
	
	@Override
	public Category getTargetCategory() {
		return targetCategory;
	}
	
	/**
	 * Builds a plain range over the same from and to nodes with no category attached, flagged
	 * intertable when its matrix is not the formula's.
	 */
	public FormulaRHSRange createRHSRange(ExpressionContext formula) {
		FormulaRHSRange range = new FormulaRHSRange();
		range.initialize(formula, fromNode);
		range.setTo(toNode);
		range.setIsIntertableRange(formula.getMatrix() != range.getMatrix());
		return range;
	}
	
	protected void registerSizeMismatches() {
		/* Usings do not register size mismatches. */
	}

	/**
	 * Category removals always invalidate....
	 */
	@Override
	public boolean categoryRemovalWillInvalidate(Matrix table, Category category, int axis) {
		// Returns true for every table, category and axis.
		return true;
	}
	
	/**
	 * Category additions always invalidate.
	 */
	@Override
	public boolean categoryAdditionWillInvalidate(Matrix table, Category category, int axis) {
		return true;
	}

	/**
	 * The range text is skipped only for same-table ranges when onlyForeign is set. A same-matrix
	 * category is added unqualified and only when onlyForeign is false, while a category in
	 * another matrix is always added with its matrix qualifier.
	 */
	public void gatherReferences(boolean onlyForeign, Set<String> ranges, boolean includeOffsets) {
		if(!onlyForeign || isIntertableRange()) {
			StringBuffer buffer = new StringBuffer();
			super.append(buffer, includeOffsets, false);
			ranges.add(buffer.toString());
		}
		
		if(targetMatrix == getContext().getMatrix()) {
			if(!onlyForeign)
				ranges.add(targetCategory.getQuotedName());
		} else {
			ranges.add(targetMatrix.getQuotedName() + "::" + targetCategory.getQuotedName());
		}
	}
	
	/**
	 * The two references of the phrase: the range, then the target category (qualified with its
	 * matrix when that is another one, or when forceTable is set).
	 */
	public List<String> getReferences(boolean includeOffsets, boolean forceTable) {
		StringBuffer range = new StringBuffer();
		// forceTable also governs how the range part names its table.
		super.append(range, includeOffsets, forceTable);
		String category = (targetMatrix != getContext().getMatrix() || forceTable)
				? targetMatrix.getQuotedName() + "::" + targetCategory.getQuotedName() //$NON-NLS-1$
				: targetCategory.getQuotedName();
		return Arrays.asList(range.toString(), category);
	}

	@Override
	public String generateUsingString() {
		return simpleString();
	}

	@Override
	public String generateExpressionRange() {
		StringBuffer buffer = new StringBuffer();
		// Writes only the range with offsets, never the table name or the category part.
		super.append(buffer, true, false);
		return buffer.toString();
	}
	
}
