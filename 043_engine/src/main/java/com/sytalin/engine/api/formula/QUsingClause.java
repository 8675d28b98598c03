package com.sytalin.engine.api.formula;

import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.formula.term.TermException;
import com.sytalin.engine.internal.formula.UsingClause;

import java.util.List;

/**
 * Ordered group of QUsing entries.
 */
public interface QUsingClause {

  public interface Factory {

    /**
     * Builds a clause from a list, with no parsing and no TermException.
     */
    QUsingClause create(List<QUsing> aUsings);

    /**
     * @param aFormulaContext The context for parsing the Using range, which may or may not be in
     * the same document.
     * @param aUsingString The string representing the Using range.
     * @return The Using representing the passed-in string.
     * @throws TermException if there's a problem parsing the using string.
     */
    QUsingClause create(QMatrix aFormulaContext, String aUsingString) throws TermException;  
  }

  /**
   * Bound to the internal UsingClause factory when the interface is initialised.
   */
  public static final Factory cFactory = UsingClause.cFactory;

  /**
   * @return The list of QUsing objects in this clause.
   */
  List<? extends QUsing> getUsings();

  /**
   * @return The string representation of this using clause.
   */
  String generateUsingClause();
}
