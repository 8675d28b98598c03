/*
 * Declares terms that report the nodes they reference, and a nested Name term whose factory builds
 * one from category lists or name lists.
 */
package com.sytalin.engine.api.formula.term;

import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QNode;
import com.sytalin.engine.internal.formula.DimensionFunctionTerm;

import java.util.List;
import java.util.Set;

public interface QDimensionInfoTerm extends QTerm {

  /**
   * The boolean is passed as aResolveAlias and selects between the two forms of the returned set.
   */
  Set<? extends QNode> getReferencedNodes(boolean aResolveAlias);

  /**
   * Each group of factory overloads adds an optional list of categories to search and then an
   * optional list of dimension names; the name-based forms can throw TermException.
   */
  public interface Name extends QDimensionInfoTerm {
    public interface Factory {

      QDimensionInfoTerm create(QMatrix aMatrix, List<QCategory> aCategoriesToFind);

      QDimensionInfoTerm create(QMatrix aMatrix, List<QCategory> aCategoriesToMatch, List<QCategory> aCategoriesToSearch);

      QDimensionInfoTerm create(QMatrix aMatrix, List<QCategory> aCategoriesToMatch, List<QCategory> aCategoriesToSearch, List<String> aDimensionNames);

      QDimensionInfoTerm createByNames(QMatrix aMatrix, List<String> aCategoryNamesToFind) throws TermException;

      QDimensionInfoTerm createByNames(QMatrix aMatrix, List<String> aCategoryNamesToFind, List<String> aCategoryNamesToSearch) throws TermException;

      QDimensionInfoTerm createByNames(QMatrix aMatrix, List<String> aCategoryNamesToFind, List<String> aCategoryNamesToSearch, List<String> aDimensionNames) throws TermException;
    }

    /**
     * The shared Name factory comes from DimensionFunctionTerm.
     */
    public static final QDimensionInfoTerm.Name.Factory cFactory = DimensionFunctionTerm.cFactory;


  }

}
