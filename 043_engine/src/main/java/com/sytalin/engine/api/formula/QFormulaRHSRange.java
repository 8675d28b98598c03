package com.sytalin.engine.api.formula;

import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QNodeRange;
import com.sytalin.engine.api.formula.term.TermException;
import com.sytalin.engine.internal.formula.FormulaRHSRange;
import com.dornelix.general.core.api.region.XRange;

import java.util.List;

/**
 * Declares the right-hand-side range of a formula, plus a factory that builds one from an address
 * string, from a matrix category, or from a node range; only the first two can throw
 * TermException. The shared factory comes from FormulaRHSRange.
 */
public interface QFormulaRHSRange extends QExpressionRange {

  public interface Factory {

    QFormulaRHSRange create(QMatrix aFormulaContext, String aAddress) throws TermException;

    QFormulaRHSRange create(QMatrix aMatrix, QCategory aCategory) throws TermException;

    QFormulaRHSRange create(QNodeRange aRange);
  }

  public static final QFormulaRHSRange.Factory cFactory = FormulaRHSRange.cFactory;

  /**
   * Takes one coordinate range and returns a list of ranges.
   */
  List<XRange> calculateDependantRanges(XRange aRange);
}
