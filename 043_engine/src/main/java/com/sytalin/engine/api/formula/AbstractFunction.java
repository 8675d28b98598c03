/*
 * Supplies defaults for IFunction: no argument names or docs, a null description, flag propagation
 * on, prefix rather than infix use, register and unregister that do nothing, and a copy that is
 * the same instance. getArgumentTypes, getReturnType and getName are left for the subclass to
 * supply.
 */
package com.sytalin.engine.api.formula;

import com.sytalin.engine.api.QExpressionContext;
import com.sytalin.engine.api.QValue;
import com.sytalin.engine.api.QValueList;

public abstract class AbstractFunction implements IFunction {
  public IFunction copyFunction() {
    return this;
  }

  public String[] getArgumentDocs() {
    return new String[0];
  }

  public String[] getArgumentNames() {
    return new String[0];
  }

  public String getDescription() {
    return null;
  }

  public boolean getPropagateFlags() {
    return true;
  }

  public boolean isInfix() {
    return false;
  }

  public void register(QExpressionContext aFormula) {}

  public void unregister(QExpressionContext aFormula) {}

  /**
   * The two evaluate overloads convert between a context and an argument array and call each
   * other, so a subclass must override at least one of them or a call never returns.
   */
  public QValueList evaluate(QFunctionContext aContext, QValueList aResultHint) {
    return evaluate(QFunctionContext.Utilities.getArguments(aContext), aResultHint);
  }

  public QValueList evaluate(QValueList[] aArgumentValues, QValueList aResultHint) {
    return evaluate(QFunctionContext.Utilities.getContext(aArgumentValues), aResultHint);
  }

  /**
   * Returns the first error value in argument order, value by value, or null when no value is an
   * error or the array is empty.
   */
  protected QValue errorInArguments(QValueList[] aArgumentValues) {
    QValue error = null;
    for (QValueList valueList : aArgumentValues) {
      for (int valueIndex = 0, valueSize = valueList.size(); valueIndex < valueSize; ++valueIndex) {
        error = valueList.getValue(valueIndex);
        if (error.isError()) {
          return error;
        }
      }
    }
    return null;
  }

  //override in your class as desired
  public boolean isSingleThreadOnly() {
    return false;
  }
}
