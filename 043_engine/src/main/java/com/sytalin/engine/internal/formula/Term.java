package com.sytalin.engine.internal.formula;

import com.sytalin.engine.api.QCell;
import com.sytalin.engine.api.QExpressionContext;
import com.sytalin.engine.api.QValue;
import com.sytalin.engine.api.formula.FunctionParameterType;
import com.sytalin.engine.api.formula.IFunction;
import com.sytalin.engine.api.formula.term.TermException;
import com.sytalin.engine.api.solver.NonlinearException;
import com.sytalin.engine.iapi.formula.IFormulaVisitor;
import com.sytalin.engine.iapi.formula.QInternalTerm;
import com.sytalin.engine.internal.matrix.MatrixRange;
import com.sytalin.engine.internal.solver.LinearFunction;
import com.sytalin.engine.internal.value.IndexedValueList;
import com.sytalin.engine.internal.value.SortedMappedValueList;
import com.sytalin.engine.internal.value.ValueList;
import com.sytalin.engine.internal.value.ValueListFactory;
import com.dornelix.general.core.api.region.XCoordinate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * A Term is a class that represents a subformula. A Term that represents
 * a multi-cell Range will respond to <tt>evaluateSlice:</tt> with all of the 
 * values of the Range that have the same coordinates on the specified slice.
 */
public abstract class Term implements QInternalTerm {
	ExpressionContext context;
	FunctionParameterType desiredType;
	XCoordinate.Mutable cacheSlice;
	XCoordinate interestVector;
	ValueList cachedResults;
	
	/**
	 * Markers returned by getInterestVector and compared by identity. sNoCacheMarker stands for a
	 * vector of all 1s, so nothing is cached. sCacheAllMarker stands for all 0s, so one result
	 * serves every slice.
	 */
	public static final XCoordinate.Immutable sNoCacheMarker = XCoordinate.cFactory.createImmutableWithValues(new int[] { 1 });
	public static final XCoordinate.Immutable sCacheAllMarker = XCoordinate.cFactory.createImmutableWithValues(new int[] { 0 });
	
	public FunctionParameterType getDesiredType() {
		return desiredType;
	}
	
	public FunctionParameterType getActualType() {
		return getDesiredType();
	}
		
	/**
	 * Called just prior to this term being activated
	 * in a Formula. 
	 * @return the term that should represent this term. Usually it will be the term you
	 * are currently running preActivate: on, but it could be another term.
	 */
	public Term preActivate(ExpressionContext formula, FunctionParameterType desiredType, boolean summary) throws TermException {
		// Returns this; subclasses may return a different term to stand in for this one.
		setContext(formula);
		this.desiredType = desiredType;
		return this;
	}
	
	public void setContext(QExpressionContext context) {
		this.context = (ExpressionContext)context;
	}
	
	void activate() throws TermException { }
	
	protected void prioritizeInterests(XCoordinate.Mutable dimensionPriority) {
		// Forces the interest vector to be recomputed. This is the only place it is reset;
		// clearCache leaves it.
		interestVector = null;
		XCoordinate interests = getInterestVector();
		
		if(interests == sNoCacheMarker || interests == sCacheAllMarker)
			return;
		
		// Each axis whose interest is 0 has this term's weight added to its priority.
		for(int ct = 0, end = interests.getArity(); ct < end; ++ct) {
			if(interests.getDimensionValue(ct) == 0)
				dimensionPriority.offsetDimension(ct, getInterestPrioritizationWeight());
		}
	}
	
	protected int getInterestPrioritizationWeight() {
		return 1;
	}
	
	void deactivate(ExpressionContext context) { }

	/**
	 * The terms this one is made of, for walks over the term tree; none by default.
	 */
	protected Iterator<Term> children() {
		return Collections.emptyIterator();
	}

	/**
	 * Whether the term reads the cell, through a range of its own or of a term it is made of.
	 */
	public boolean referencesCell(QCell cell) {
		for (Iterator<Term> it = children(); it.hasNext();) {
			if (it.next().referencesCell(cell))
				return true;
		}
		return false;
	}

	/**
	 * The term's values at the slice as linear functions of the solver's input cells, one for each
	 * value. A term that reads no cells gives the constants of its values.
	 * 
	 * @throws NonlinearException when the values are no linear function of the inputs
	 */
	public List<LinearFunction> linearize(XCoordinate slice, List<MatrixRange> inputs) {
		List<LinearFunction> result = new ArrayList<LinearFunction>();
		for (QValue value : evaluateSlice(slice))
			result.add(LinearFunction.constant(value));
		return result;
	}
	
	/**
	 * Shared by every term and not synchronized.
	 */
	public static int cachehits = 0;
	public static final boolean sTiming = false;
	
	/**
	 * evaluate this Term for the specified Slice, which is the Coordinate
	 * defining the current cell that is being computed. The Term computes only
	 * the set of values that it needs to supply information on that slice. 
	 */
	public abstract ValueList evaluateSlice(XCoordinate slice);

	public abstract void visitSlice(IFormulaVisitor visitor, XCoordinate slice, boolean summary);

	public ValueList getCachedResults(XCoordinate slice) {
		XCoordinate vector = getInterestVector();
		
		// Under sCacheAllMarker the cached result is reused for any slice. Otherwise it is reused
		// only when the stored slice matches on the axes the interest vector selects.
		if(vector != sNoCacheMarker
				&& (vector == sCacheAllMarker || (cacheSlice != null && cacheSlice.isEqualOnAxes(slice, vector)))) {
			++cachehits;
			return cachedResults;
		}
		
		return null;
	}
	
	public void cacheResults(XCoordinate slice, ValueList results) {
		XCoordinate vector = getInterestVector();
		
		if(vector == sNoCacheMarker)
			return;
		else if(vector != sCacheAllMarker) {
			// Under sCacheAllMarker no slice is stored, since every slice matches.
			if(cacheSlice == null) {
				cacheSlice = slice.mutableCopy();
			} else {
				cacheSlice.copy(slice);
			}
		}

		cachedResults = results;
	}
	
	public XCoordinate getInterestVector() {
		if(interestVector == null) {
			interestVector = calculateInterestVector();
			
			// Uniform vectors are swapped for the shared markers so later checks can use ==.
			if(interestVector.areAllDimensions(0))
				interestVector = sCacheAllMarker;
			else if(interestVector.areAllDimensions(1))
				interestVector = sNoCacheMarker;
		}
		
		return interestVector;
	}
	
	abstract protected XCoordinate calculateInterestVector();
	
	protected void indent(StringBuffer buffer, int level) {
		for(int ct = 0; ct < level; ++ct)
			buffer.append("    ");
	}
	
	protected abstract void printTree(StringBuffer buffer, int level);
	
	public ExpressionContext getContext() {
		return context;
	}
	
	protected void calculationRunDidEnd() {
		// Cached results are dropped at the end of every calculation run.
		clearCache();
	}
	
	public void clearCache() {
		cachedResults = null;
		cacheSlice = null;
	}
	
	public void visit(TermVisitor visitor) {
		visitor.visit(this);
	}
	
	public abstract void gatherReferences(boolean onlyForeign, Collection<String> ranges, boolean includeOffsets);
	
	protected ValueList listForDesiredType(ValueList list) {
		// cSortedValueList sorts the given list in place. cSortedMappedValueList instead wraps it,
		// leaving its order unchanged and returning a new object.
		if(desiredType == FunctionParameterType.cSortedValueList) {
			list = ValueListFactory.sorted(list, QValue::compare);
		} else if(desiredType == FunctionParameterType.cSortedMappedValueList) {
			list = new SortedMappedValueList(list);
		} else if(desiredType == FunctionParameterType.cIndexedValueList) {
			list = IndexedValueList.create(list);
		}
		return list;
	}
	
	public void functionDidUnregister(IFunction function) { }
	
	public void printTree() {
		StringBuffer buffer = new StringBuffer();
		printTree(buffer, 0);
		System.out.println(buffer.toString());
	}

	public boolean isValid() {
		return true;
	}

	/**
	 * Returns a string representation of the term. This default
	 * implementation ignores forceTables.
	 * 
	 * @param forceTables set to 'true' to force table names in text 
	 * 		   of formula even when formula is in same table.
	 */
	public String generateTermString(boolean forceTables) {
		return generateTermString();
	}
	
	public boolean isSingleThreadOnly() {
		return false;
	}
}
