/*
 * Boolean filter toggle for expression filters: it reads true when a grid selection exists and
 * holds a QExpressionFilter, and running it hands off to the selection's doFilterCustom.
 */
package com.sytalin.ui.internal.filter;

import com.sytalin.core.iapi.view.filter.QExpressionFilter;
import com.sytalin.ui.internal.grid.MatrixGridUISelection;

public class CustomFilterAction extends SetFilterAction {

  protected void perform(MatrixGridUISelection target) {
    target.doFilterCustom();
  }

  protected boolean hasFilter(MatrixGridUISelection target) {
    if (target != null && target.hasFilter(QExpressionFilter.class)) {
      return true;
    }

    return false;
  }
}
