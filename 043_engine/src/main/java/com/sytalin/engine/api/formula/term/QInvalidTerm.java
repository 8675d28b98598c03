package com.sytalin.engine.api.formula.term;

import com.sytalin.engine.internal.formula.InvalidTerm;

/**
 * Placeholder for a part of an expression that failed.
 */
public interface QInvalidTerm extends QTerm {

  public interface Factory {

    /**
     * The description is returned by getDescription.
     */
    QInvalidTerm create(String aDescription);
  }

  public static final Factory cFactory = InvalidTerm.cFactory;

  /**
   * @return An error message explaining which part of the expression generated this term.
   */
  String getDescription();
}
