/*
 * Gates a document-level action on the XDocumentFrame found in its action context. update disables
 * the XAction when no frame is present and otherwise asks the overridable
 * isEnabled(XDocumentFrame). performAction does nothing without a frame. With one, it ends the
 * running application's current edit, unless shouldEndEdits returns false, and then calls the
 * one-argument performAction.
 */
package com.dornelix.document.ui.iapi.actions;

import com.dornelix.document.ui.api.XDocumentFrame;
import com.dornelix.document.ui.iapi.DocumentUIApplication;
import com.dornelix.general.ui.api.actions.XAction;
import com.dornelix.general.ui.api.actions.XActionEvent;
import com.dornelix.general.ui.api.actions.context.IActionContext;

/**
 * 
 *         This specialized context action impl get's it's IActionContext from the active document
 *         ui instance.
 */
public abstract class AbstractDocAction extends
    AbstractDocumentApplicationAction {

  protected XDocumentFrame getTarget(IActionContext context) {
    return context.getInterface(XDocumentFrame.class);
  }

  @Override
  public void update(final XAction action,
      IActionContext context) {

    XDocumentFrame doc = getTarget(context);

    if (doc != null) {
      action.setEnabled(isEnabled(doc));
    } else {
      action.setEnabled(false);
    }
  }

  protected boolean isEnabled(XDocumentFrame document) {
    return true;
  }

  @Override
  public final void performAction(
      final IActionContext context,
      XActionEvent event) {

    XDocumentFrame doc = getTarget(context);

    if (doc != null) {

      if (shouldEndEdits()) {    
        endCurrentEdits();
      }

      performAction(doc);

    }
  }
  
  /**
   * Subclasses return false to skip ending edits before the action runs.
   */
  protected boolean shouldEndEdits() {
    return true;
  }

  /**
   * Goes through the running application instance rather than the target frame.
   */
  protected void endCurrentEdits(){
    DocumentUIApplication.runningInstance().endCurrentEdit();
  }
  
  /**
   * The default throws, so subclasses that can be performed must override it.
   */
  public void performAction(XDocumentFrame document){
    throw new RuntimeException("Action not implemented.");
  }
}
