/*
 * Gates an application-level action on the DocumentUIApplication found in its action context.
 * Without one, the action is disabled and performAction does nothing. With one, enablement defers
 * to the overridable isEnabled(XDocumentApplicationUI), and execution ends the application's
 * current edit before calling the one-argument performAction that subclasses override.
 */
package com.dornelix.document.ui.iapi.actions;

import com.dornelix.document.ui.api.XDocumentApplicationUI;
import com.dornelix.document.ui.iapi.DocumentUIApplication;
import com.dornelix.general.ui.api.actions.XActionEvent;
import com.dornelix.general.ui.api.actions.context.IActionContext;

/**
 * 
 *         This specialized context action impl get's it's IActionContext from the active application
 *         ui instance.
 */
public abstract  class AbstractApplicationAction extends
    AbstractDocumentApplicationAction {

  DocumentUIApplication getTarget(
      IActionContext context) {
    return context.getInterface(DocumentUIApplication.class);
  }

  @Override final protected boolean isEnabled(
      IActionContext context) {
    XDocumentApplicationUI uiApp = getTarget(context);
    if (uiApp != null) {
      return isEnabled(uiApp);
    } else {
      return false;
    }
  }

  protected boolean isEnabled(XDocumentApplicationUI document) {
    return true;
  }

  @Override
  public final void performAction(
      final IActionContext context,
      XActionEvent event) {

    DocumentUIApplication app = getTarget(context);

    if (app != null) {

      // Runs before the subclass hook so that any edit in progress is ended first.
      app.endCurrentEdit();

      performAction(app);
   
    }
  }
  
  /**
   * The default throws, so every concrete subclass that can be performed must override it.
   */
  public void performAction(DocumentUIApplication app){
    throw new RuntimeException("Action not implemented.");
  }

}
