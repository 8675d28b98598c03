/*
 * Boolean filter action that reads true when a grid selection exists and holds a QPickFilter;
 * running it calls doFilterItems, and does nothing without a selection.
 */
package com.sytalin.ui.internal.filter;

import com.sytalin.core.iapi.view.filter.QPickFilter;
import com.sytalin.ui.internal.grid.MatrixGridUISelection;

public class PickFilterAction extends SetFilterAction {

  protected void perform(MatrixGridUISelection target) {
    if (target != null) {
      target.doFilterItems();
    }
  }

  protected boolean hasFilter(MatrixGridUISelection target) {
    if (target != null && target.hasFilter(QPickFilter.class)) {
      return true;
    }

    return false;
  }

}
