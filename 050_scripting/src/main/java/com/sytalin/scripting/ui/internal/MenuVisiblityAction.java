/*
 * Inspector value telling whether the scripted action in the context appears in its library's
 * menu. Reading and writing both go through the library that the document's script manager returns
 * for that action.
 */
package com.sytalin.scripting.ui.internal;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.scripting.core.api.QScriptManager;
import com.sytalin.scripting.core.api.QScriptedAction;
import com.dornelix.general.ui.api.actions.AbstractContextInspectorAction;
import com.dornelix.general.ui.api.actions.context.IActionContext;

public class MenuVisiblityAction extends AbstractContextInspectorAction<Boolean> {

  @Override
  public Boolean getValue(IActionContext context) {
    // A disabled context reads as false, without consulting the library.
    if (!isEnabled(context)) {
      return false;
    }
    QScriptManager manager = getScriptManager(context);
    QScriptedAction action = context.getInterface(QScriptedAction.class);
    return manager.getLibraryForScript(action).isActionInMenu(action);
  }

  @Override
  public void setValue(IActionContext context, Boolean value) {
    QScriptManager manager = getScriptManager(context);
    QScriptedAction action = context.getInterface(QScriptedAction.class);
    // Writes straight to the library; unlike getValue, this does not check isEnabled first.
    manager.getLibraryForScript(action).setActionIsInMenu(action, value);
  }

  public boolean isEnabled(IActionContext context) {
    QScriptManager manager = getScriptManager(context);
    QScriptedAction action = context.getInterface(QScriptedAction.class);
    // Enabled only when the context supplies a scripted action and the manager allows managing
    // scripts.
    if (action == null || !manager.canManageScripts()) {
      return false;
    }
    else {
      return true;
    }
  }

  protected QScriptManager getScriptManager(IActionContext context) {
    QModelDocument document = context.getInterface(QModelDocument.class);
    // Returns null when the context has no model document.
    return document == null ? null : QScriptManager.cFactory.get(document);
  }

}
