package com.sytalin.engine.api.formula.term;

import com.sytalin.engine.api.formula.QExpressionRange;
import com.sytalin.engine.api.formula.QFormulaRHSRange;
import com.sytalin.engine.internal.formula.RangeTerm;

/**
 * Declares a term that wraps a range: the factory takes a right-hand-side range, and getRange
 * returns it as the general expression range type.
 */
public interface QRangeTerm extends QTerm {

  public interface Factory {

    QRangeTerm create(QFormulaRHSRange aRange);
  }

  public static final Factory cFactory = RangeTerm.cFactory;

  QExpressionRange getRange();
}
