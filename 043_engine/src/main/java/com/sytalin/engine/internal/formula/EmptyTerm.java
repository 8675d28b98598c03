package com.sytalin.engine.internal.formula;

import com.sytalin.engine.internal.value.ValueListFactory;
import com.sytalin.engine.internal.value.ValueList;
import com.sytalin.engine.api.formula.FunctionParameterType;
import com.sytalin.engine.api.formula.term.QEmptyTerm;
import com.sytalin.engine.api.formula.term.TermException;
import com.sytalin.engine.iapi.formula.IFormulaVisitor;
import com.dornelix.general.core.api.factory.IFactory;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.iapi.factory.GenericFactory;

import java.util.Collection;

/**
 * Represent a term with no expression The empty string term evaluates to the empty value list
 */
public class EmptyTerm extends Term implements QEmptyTerm {

	public static final IFactory<QEmptyTerm> cFactory = GenericFactory.create(EmptyTerm.class);

	ValueList list;

	/**
	 * Whether the term stands for an argument left empty between commas in the text, rather than
	 * for an optional argument the function was padded with.
	 */
	private final boolean comma;

	public EmptyTerm() {
		this(false);
	}

	public EmptyTerm(boolean comma) {
		this.comma = comma;
	}

	public boolean hasComma() {
		return comma;
	}

	@Override
	public Term preActivate(ExpressionContext context, FunctionParameterType desiredType, boolean desiredScalar) throws TermException {
		super.preActivate(context, desiredType, desiredScalar);
		// list is set only here, so evaluateSlice returns null until preActivate has run. The
		// empty list is adapted to the type the enclosing expression asks for.
		list = listForDesiredType(ValueListFactory.cEmptyValueList);
		return this;
	}

	@Override
	public ValueList evaluateSlice(XCoordinate slice) {
		return list;
	}

	public void visitSlice(IFormulaVisitor visitor, XCoordinate isInSlice, boolean doActualBranches) {
		visitor.visitEmptyTerm();
	}

	@Override
	protected XCoordinate calculateInterestVector() {
		// The result never depends on the slice.
		return sCacheAllMarker;
	}

	@Override
	protected void printTree(StringBuffer sb, int level) {
		indent(sb, level);
		sb.append("<empty>\n"); //$NON-NLS-1$
	}

	@Override
	public String generateTermString() {
		// An empty string means regenerating the formula yields no expression at all.
		return ""; //$NON-NLS-1$
	}

	public void gatherReferences(boolean onlyForeign, Collection<String> result, boolean includeOffsets) {
		// no references to report
	}
}
