package com.sytalin.engine.api.formula.term;

import com.sytalin.engine.internal.formula.LinkTerm;

/**
 * Declares a term built from a moniker and a matrix name. Reading the matrix or range name can
 * throw TermException.
 */
public interface QLinkTerm extends QTerm {

  public interface Factory {

    QLinkTerm create(String aMoniker, String aMatrixName) throws TermException;
  }

  public static final Factory cFactory = LinkTerm.cFactory;

  String getPath();

  String getMoniker();

  String getMatrixName() throws TermException;

  String getRangeName() throws TermException;
}
