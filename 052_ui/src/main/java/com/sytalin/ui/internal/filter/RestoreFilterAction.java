/*
 * Context action that restores the grid selection's filters. It is enabled only when a selection
 * exists in the action context and reports that it can restore filters, and running it asks that
 * selection to restore them.
 */
package com.sytalin.ui.internal.filter;

import com.sytalin.ui.internal.grid.MatrixGridUISelection;
import com.dornelix.general.ui.api.actions.AbstractContextAction;
import com.dornelix.general.ui.api.actions.XActionEvent;
import com.dornelix.general.ui.api.actions.context.IActionContext;

public class RestoreFilterAction extends AbstractContextAction {

  protected MatrixGridUISelection getTarget(IActionContext context) {
    return context.getInterface(MatrixGridUISelection.class);
  }

  protected boolean isEnabled(IActionContext context) {
    MatrixGridUISelection target = getTarget(context);
    if (target != null) {
      if (target.canRestoreFilters()) {
        return true;
      }
    }

    return false;
  }

  public void performAction(IActionContext context, XActionEvent event) {
    // Null when the context has no grid selection, in which case the call does nothing.
    MatrixGridUISelection target = getTarget(context);
    if (target != null) {
      target.doRestoreFilters();
    }
  }

}
