/*
 * A formula context with a text form, read and set as a string, and a logical form made of a
 * left-hand range, a right-hand term, and optionally an in-range, skip ranges and a using clause;
 * setting the logical form can throw TermException. It reports error message and position,
 * warnings, cycle involvement and whether cycle warnings are suppressed. It also reports which
 * locations it calculates and the ranges it covers.
 */
package com.sytalin.engine.api;

import com.sytalin.engine.api.formula.QFormulaConstraintRange;
import com.sytalin.engine.api.formula.QFormulaLHSRange;
import com.sytalin.engine.api.formula.QUsingClause;
import com.sytalin.engine.api.formula.term.QTerm;
import com.sytalin.engine.api.formula.term.TermException;
import com.sytalin.engine.iapi.QInternalFormula;
import com.dornelix.general.core.api.factory.IFactory;
import com.dornelix.general.core.api.region.XCoordinate;
import com.dornelix.general.core.api.region.XRange;

import java.util.List;

public interface QFormula extends QExpressionContext {

	public static final IFactory<? extends QFormula> cFactory = QInternalFormula.cFactory;

	public String getStringRepresentation();

	public void setStringRepresentation(String formula);

	public String getErrorMessage();

	public boolean hasError();

	public int getErrorPosition();

	public void suppressCycleWarnings();

	public boolean isSuppressCycleWarnings();

	public boolean isInvolvedInCycles();

	public boolean calculates(XCoordinate location);

	public boolean hasWarning();

	public String getWarningString();

	public boolean canInsertAutoSkips();

	public void insertAutoSkips();

	public String getEclipseString();

	public QTerm getRightHandSide();

	public QFormulaLHSRange getLeftHandSide();

	public QFormulaConstraintRange getInRange();

	public QUsingClause getUsingClause();

	public List<QFormulaConstraintRange> getSkipRanges();

	/**
	 * Sets only the left and right sides; the longer overload also takes the in-range, the skip
	 * ranges and the using clause.
	 */
	public void setLogicalRepresentation(QFormulaLHSRange leftHandSide, QTerm rightHandSide) throws TermException;

	public void setLogicalRepresentation(QFormulaLHSRange leftHandSide, QTerm rightHandSide, QFormulaConstraintRange inRange, List<QFormulaConstraintRange> skipRanges, QUsingClause usingClause) throws TermException;

	public List<XRange> getCalculatedRanges();

}
