/*
 * Base for data link actions that work on the model document frame found in the action context.
 * Both enabling and running need that frame. Subclasses supply the frame-level enable test and the
 * work, which runs after the application's current edit is ended unless shouldEndEdits is
 * overridden. By default these actions run synchronously and outside a transaction.
 */
package com.sytalin.datalink.ui.internal.actions;

import com.sytalin.ui.api.QModelDocumentFrame;
import com.sytalin.ui.iapi.QInternalApplication;
import com.dornelix.general.ui.api.actions.AbstractContextAction;
import com.dornelix.general.ui.api.actions.XActionEvent;
import com.dornelix.general.ui.api.actions.context.IActionContext;

public abstract class AbstractDataLinkAction extends AbstractContextAction {

  protected QModelDocumentFrame getTarget(IActionContext context) {
    return context.getInterface(QModelDocumentFrame.class);
  }

  protected boolean isEnabled(IActionContext context) {
    // A missing frame disables the action before the subclass test is reached.
    if (getTarget(context) == null || !isEnabled(getTarget(context))) {
      return false;
    }
    return true;
  }

  protected abstract boolean isEnabled(QModelDocumentFrame target);

  public void performAction(IActionContext context, XActionEvent event) {
    QModelDocumentFrame target = getTarget(context);
    if (target != null) {
      if (shouldEndEdits()) endCurrentEdits();
      performAction(target);
    }
  }

  public abstract void performAction(QModelDocumentFrame target);

  protected boolean shouldEndEdits() {
    return true;
  }

  protected void endCurrentEdits() {
    QInternalApplication.cInstance.endCurrentEdit();
  }

  public boolean runSynchronously() {
    return true;
  }

  public boolean runInTransaction() {
    return false;
  }
}
