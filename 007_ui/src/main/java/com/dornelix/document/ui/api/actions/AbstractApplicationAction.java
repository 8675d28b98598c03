/*
 * Base for actions aimed at the application UI: the target comes from the action context, the
 * action is enabled only when a target is found, and running it first ends the current edit,
 * unless a subclass opts out, before handing the target to performAction(target), which subclasses
 * override.
 */
package com.dornelix.document.ui.api.actions;

import com.dornelix.document.ui.api.XDocumentApplicationUI;
import com.dornelix.document.ui.iapi.DocumentUIApplication;
import com.dornelix.document.ui.iapi.actions.AbstractDocumentApplicationAction;
import com.dornelix.general.ui.api.actions.XActionEvent;
import com.dornelix.general.ui.api.actions.context.IActionContext;

/**
 * An action that is executed in a non-edit context.  This action will
 * ensure that all editors are left.
 *
 */
public abstract class AbstractApplicationAction extends AbstractDocumentApplicationAction {
   /**
    * Null when the context offers no XDocumentApplicationUI; callers then treat the action as
    * disabled or do nothing.
    */
   XDocumentApplicationUI getTarget(IActionContext context) {
       return context.getInterface(XDocumentApplicationUI.class);
   }
   
   @Override
   protected final boolean isEnabled(IActionContext context) {
       final XDocumentApplicationUI target = getTarget(context);
       if (target != null) {
           return isEnabled(target);
       }
       return false;
   }
   
   protected boolean shouldEndEdits() {
       return true;
   }
   
   protected void endCurrentEdits() {
       DocumentUIApplication.runningInstance().endCurrentEdit();
   }
   
   protected boolean isEnabled(XDocumentApplicationUI target) {
       return true;
   }
   
   @Override
   public final void performAction(IActionContext context, XActionEvent triggerEvent) {
       final XDocumentApplicationUI target = getTarget(context);
       if (target != null) {
           // Ending the edit first means the action runs after any in-progress edit is closed;
           // override shouldEndEdits to return false to skip this.
           if (shouldEndEdits()) {
               endCurrentEdits();
           }
           performAction(target);
       }
   }
    
   /**
    * Perform the action.
    * 
    * @param target the target
    */
    public void performAction(XDocumentApplicationUI target) {
        throw new RuntimeException("Action not implemented.");
    }
}
