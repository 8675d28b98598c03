/*
 * Defines a callback that takes a cell and returns a boolean; the shared Singleton installs it by
 * handing it to a static setter on Model.
 */
package com.sytalin.engine.api.formula;

import com.sytalin.engine.api.QCell;
import com.sytalin.engine.internal.model.Model;

public interface IFormulaCalculationInterceptor {
  public class Singleton {
    public void setCalculationInterceptor(IFormulaCalculationInterceptor aInterceptor) {
      Model.setInterceptor(aInterceptor);
    }
  }

  public static final Singleton cSingletonInterceptor = new Singleton();

  boolean cellDidCalculate(QCell aCell);
}
