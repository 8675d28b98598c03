/*
 * Base for boolean filter toggles bound to the grid selection found in the action context. The
 * selection is passed to subclasses, possibly null, for two jobs: hasFilter reports whether their
 * filter is present, and perform applies it. The action is enabled only when a selection exists
 * and can filter. It runs synchronously and outside a transaction.
 */
package com.sytalin.ui.internal.filter;

import com.sytalin.ui.internal.grid.MatrixGridUISelection;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.ui.api.actions.AbstractContextInspectorAction;
import com.dornelix.general.ui.api.actions.context.IActionContext;

import java.util.Collection;

public abstract class SetFilterAction extends AbstractContextInspectorAction<Boolean> {

  protected MatrixGridUISelection getTarget(IActionContext context) {
    return context.getInterface(MatrixGridUISelection.class);
  }

  public Collection<Boolean> getPossibleValues(IActionContext context) {
    return CollectionUtilities.cBooleans;
  }

  protected boolean isEnabled(IActionContext context) {
    MatrixGridUISelection target = getTarget(context);
    if (target != null && target.canFilter()) {
      return true;
    }
    return false;
  }

  @Override
  public Boolean getValue(IActionContext context) {
    return hasFilter(getTarget(context));
  }

  @Override
  public void setValue(IActionContext context, Boolean value) {
    perform(getTarget(context));
  }

  protected abstract void perform(MatrixGridUISelection target);

  protected abstract boolean hasFilter(MatrixGridUISelection target);

  public boolean runSynchronously() {
    return true;
  }

  public boolean runInTransaction() {
    return false;
  }
}
