package com.sytalin.engine.api.formula.term;

import com.sytalin.engine.api.formula.FunctionParameterType;

/**
 * A desired type that differs from the actual type means the payload needs conversion.
 */
public interface QTerm {

  boolean isValid();

  /**
   * @return the payload desired by user of this term
   */
  FunctionParameterType getDesiredType();

  /**
   * @return the payload actually held by this term
   */
  FunctionParameterType getActualType();

  /**
   * Generates a String representation of this term.
   *
   * @return the expression corresponding to this term.
   */
  String generateTermString();
}
