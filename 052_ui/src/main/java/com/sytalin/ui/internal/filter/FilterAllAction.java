/*
 * Boolean filter action whose value is true only when a grid selection exists and reports no
 * filter of type ISpreadsheetFilter; running it calls the selection's doFilterAll.
 */
package com.sytalin.ui.internal.filter;

import com.sytalin.core.api.grid.ISpreadsheetFilter;
import com.sytalin.ui.internal.grid.MatrixGridUISelection;

public class FilterAllAction extends SetFilterAction {

  protected boolean hasFilter(MatrixGridUISelection target) {
    if (target != null && !target.hasFilter(ISpreadsheetFilter.class)) {
      return true;
    }

    return false;
  }

  protected void perform(MatrixGridUISelection target) {
    target.doFilterAll();
  }

}
