/*
 * Runs the scripted action found in the context as an operation through AsyncUtilities, titled
 * with the action's name. It is enabled only when the superclass allows it and the scripted action
 * exists and reports itself enabled.
 */
package com.sytalin.scripting.ui.internal;

import com.sytalin.scripting.core.api.QScriptedAction;
import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.ui.api.actions.XActionEvent;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.api.async.AsyncUtilities;

import java.awt.Component;

public class RunScriptedAction extends AbstractScriptsAction {

  @Override
  public void performAction(final IActionContext context, XActionEvent event) {
    final QScriptedAction action = context.getInterface(QScriptedAction.class);
    Component c = context.getInterface(Component.class);
    // The context's Component is passed along with the action name and the context, and the
    // operation calls the scripted action's perform with that same context.
    AsyncUtilities.runOperation(c, action.getName(), context, new VoidOperation() {

      @Override
      public void execute() {
        action.perform(context);
      }
    });
  }

  @Override
  protected boolean isEnabled(IActionContext context) {
    QScriptedAction action = context.getInterface(QScriptedAction.class);
    // The null check comes before action.isEnabled, so a context without a scripted action is
    // disabled rather than failing.
    if (!super.isEnabled(context) || action == null || !action.isEnabled(context)) {
      return false;
    }
    else {
      return true;
    }
  }

  @Override
  public boolean runSynchronously() {
    return true;
  }

  @Override
  public boolean runInTransaction() {
    return false;
  }
}
