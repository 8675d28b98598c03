/*
 * Boolean filter action that reads true when a grid selection exists and holds a QTopTenFilter;
 * running it calls the selection's doFilterTopTen.
 */
package com.sytalin.ui.internal.filter;

import com.sytalin.core.iapi.view.filter.QTopTenFilter;
import com.sytalin.ui.internal.grid.MatrixGridUISelection;

public class FilterTopTenAction extends SetFilterAction {

  protected void perform(MatrixGridUISelection target) {
    target.doFilterTopTen();
  }

  protected boolean hasFilter(MatrixGridUISelection target) {
    if (target != null && target.hasFilter(QTopTenFilter.class)) {
      return true;
    }

    return false;
  }
}
