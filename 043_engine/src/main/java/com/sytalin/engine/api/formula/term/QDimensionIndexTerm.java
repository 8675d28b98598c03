/*
 * Declares a term and a factory that builds it from category nodes or category names, each with an
 * optional second list of categories to search. The name forms can throw TermException, and every
 * form returns the broader QDimensionInfoTerm type.
 */
package com.sytalin.engine.api.formula.term;

import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QNode;
import com.sytalin.engine.internal.formula.DimensionIndexTerm;

import java.util.List;

public interface QDimensionIndexTerm extends QDimensionInfoTerm {

  public interface Factory {

    QDimensionInfoTerm create(QMatrix aMatrix, List<? extends QNode> aCategoryToFind);

    QDimensionInfoTerm create(QMatrix aMatrix, List<? extends QNode> aCategoriesToFind, List<? extends QNode> aCategoriesToSearch);

    QDimensionInfoTerm createByNames(QMatrix aMatrix, List<String> aCategoryNamesToFind) throws TermException;

    QDimensionInfoTerm createByNames(QMatrix aMatrix, List<String> aCategoryNamesToFind, List<String> aCategoryNamesToSearch) throws TermException;
  }

  /**
   * The shared factory comes from DimensionIndexTerm.
   */
  public static final QDimensionIndexTerm.Factory cFactory = DimensionIndexTerm.cFactory;
}
