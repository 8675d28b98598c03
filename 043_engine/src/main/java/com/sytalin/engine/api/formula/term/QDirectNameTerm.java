/*
 * Declares a term bound to a single node of a matrix, built either by node name, which can fail,
 * or from a node; both forms declare TermException.
 */
package com.sytalin.engine.api.formula.term;

import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QNode;
import com.sytalin.engine.internal.formula.DirectNameTerm;

public interface QDirectNameTerm extends QTerm {

  public interface Factory {

    QDirectNameTerm createByName(QMatrix aMatrix, String aName) throws TermException;

    QDirectNameTerm create(QMatrix aMatrix, QNode aNode) throws TermException;
  }

  public static final Factory cFactory = DirectNameTerm.cFactory;

  QNode getNode();

  QMatrix getMatrix();
}
