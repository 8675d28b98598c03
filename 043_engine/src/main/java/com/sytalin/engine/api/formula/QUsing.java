package com.sytalin.engine.api.formula;

import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QNodeRange;
import com.sytalin.engine.api.formula.term.TermException;
import com.sytalin.engine.internal.formula.Using;

/**
 * Range whose lookup is mapped through a category in a target matrix.
 */
public interface QUsing extends QExpressionRange {

  public interface Factory {

    /**
     * Parsing a source or target address can throw TermException.
     */
    QUsing create(QMatrix aFormulaContext, String aSourceAddress, QMatrix aTargetMatrix, String aTargetAddress) throws TermException;

    QUsing create(QMatrix aFormulaContext, QCategory aSourceCategory, QMatrix aTargetMatrix, QCategory aTargetCategory) throws TermException;

    /**
     * The node range form does not throw.
     */
    QUsing create(QNodeRange aNodeRange, QMatrix aTargetMatrix, QCategory aTargetCategory);
  }

  public static final Factory cFactory = Using.cFactory;

  /**
   * @return The matrix used as a category mapping
   */
  QMatrix getTargetMatrix();

  /**
   * @return The category to look up in the category mapping.
   */
  QCategory getTargetCategory();

  /**
   * @return The using string.
   */
  String generateUsingString();
}
