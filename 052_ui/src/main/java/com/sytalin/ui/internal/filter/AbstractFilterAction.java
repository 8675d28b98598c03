/*
 * Generic base for context inspector actions on a grid, whose subclasses reach the grid selection
 * by asking the action context for its MatrixGridUISelection interface.
 */
package com.sytalin.ui.internal.filter;

import com.sytalin.ui.internal.grid.MatrixGridUISelection;
import com.dornelix.general.ui.api.actions.AbstractContextInspectorAction;
import com.dornelix.general.ui.api.actions.context.IActionContext;

public abstract class AbstractFilterAction<T> extends AbstractContextInspectorAction<T> {

  protected MatrixGridUISelection getTarget(IActionContext context) {
    return context.getInterface(MatrixGridUISelection.class);
  }

}
