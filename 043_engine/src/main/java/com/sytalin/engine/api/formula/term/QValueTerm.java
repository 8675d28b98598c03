/*
 * Declares a term that holds one value, built empty, from number text, from string text, or from
 * an existing QValue.
 */
package com.sytalin.engine.api.formula.term;

import com.sytalin.engine.api.QValue;
import com.sytalin.engine.internal.formula.ValueTerm;

public interface QValueTerm extends QTerm {

  public interface Factory {

    QValueTerm createEmptyValueTerm();

    QValueTerm createNumberTerm(String valueString);

    QValueTerm createStringTerm(String aText);

    QValueTerm create(QValue aValue);
  }

  public static final Factory cFactory = ValueTerm.cFactory;

  QValue getValue();
}
