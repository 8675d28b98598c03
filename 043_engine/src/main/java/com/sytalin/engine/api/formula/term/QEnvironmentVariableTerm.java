package com.sytalin.engine.api.formula.term;

import com.sytalin.engine.internal.formula.EnvironmentVariableTerm;

/**
 * Declares a term built from a variable name given as a string, which getVariable returns.
 */
public interface QEnvironmentVariableTerm extends QTerm {

  public interface Factory {
    QEnvironmentVariableTerm create(String aEnvironmentVariable);
  }

  public static final QEnvironmentVariableTerm.Factory cFactory = EnvironmentVariableTerm.cFactory;

  String getVariable();
}
