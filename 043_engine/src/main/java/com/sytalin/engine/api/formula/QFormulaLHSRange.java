package com.sytalin.engine.api.formula;

import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QNodeRange;
import com.sytalin.engine.api.formula.term.TermException;
import com.sytalin.engine.internal.formula.FormulaLHSRange;

/**
 * Declares the left-hand-side range of a formula, plus a factory that builds one from an address
 * string, from a matrix category, or from a node range. Only the first two forms can throw
 * TermException, and the shared factory comes from FormulaLHSRange.
 */
public interface QFormulaLHSRange extends QExpressionRange {

  public interface Factory {

    QFormulaLHSRange create(QMatrix aMatrix, String aAddress) throws TermException;

    QFormulaLHSRange create(QMatrix aMatrix, QCategory aCategory) throws TermException;

    QFormulaLHSRange create(QNodeRange aRange);
  }

  public static final QFormulaLHSRange.Factory cFactory = FormulaLHSRange.cFactory;
}
