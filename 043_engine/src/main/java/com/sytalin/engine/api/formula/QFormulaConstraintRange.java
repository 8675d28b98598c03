/*
 * Declares the range type used by constraint expressions, plus a factory that builds one from an
 * address string in a matrix, from a matrix category, or from a node range. Only the string and
 * category forms can throw TermException, and the shared factory comes from RangeNonEval.
 */
package com.sytalin.engine.api.formula;

import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QNodeRange;
import com.sytalin.engine.api.formula.term.TermException;
import com.sytalin.engine.internal.formula.RangeNonEval;

public interface QFormulaConstraintRange extends QExpressionRange {

  public interface Factory {

    QFormulaConstraintRange create(QMatrix aFormulaContext, String aAddress) throws TermException;

    QFormulaConstraintRange create(QMatrix aMatrix, QCategory aCategory) throws TermException;

    QFormulaConstraintRange create(QNodeRange aRange);
  }

  public static final QFormulaConstraintRange.Factory cFactory = RangeNonEval.cFactory;
}
