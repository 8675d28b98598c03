package com.dornelix.document.ui.api.actions;

import com.dornelix.document.ui.api.XDocumentFrame;
import com.dornelix.document.ui.iapi.DocumentUIApplication;
import com.dornelix.document.ui.iapi.actions.AbstractDocumentApplicationAction;
import com.dornelix.general.ui.api.actions.XAction;
import com.dornelix.general.ui.api.actions.XActionEvent;
import com.dornelix.general.ui.api.actions.context.IActionContext;

/**
 * An action that is executed in a non-edit context.  This action will
 * ensure that all editors are left.
 *
 */
public abstract class AbstractDocAction extends AbstractDocumentApplicationAction {
   protected XDocumentFrame getTarget(IActionContext context) {
       return context.getInterface(XDocumentFrame.class);
   }
   
    /**
     * Update the {@link XAction}.
     * @param xAction the action
     * @param context the context
     */
   @Override
   public void update(XAction xAction, IActionContext context) {
       // Disabled whenever the context holds no XDocumentFrame; otherwise the subclass decides
       // through isEnabled(target).
       final XDocumentFrame target = getTarget(context);
       if (target != null) {
           xAction.setEnabled(isEnabled(target));
       } else {
           xAction.setEnabled(false);
       }
   }
   
   protected boolean isEnabled(XDocumentFrame target) {
       return true;
   }
   
   @Override
   public final void performAction(IActionContext context, XActionEvent triggerEvent) {
       final XDocumentFrame target = getTarget(context);
       if (target != null) {
           // Leaves any active editor before the subclass action runs, unless shouldEndEdits is
           // overridden to return false. With no target in the context, nothing happens at all.
           if (shouldEndEdits()) {
               endCurrentEdits();
           }
           performAction(target);
       }
   }
   
   protected boolean shouldEndEdits() {
       return true;
   }
   
   protected void endCurrentEdits() {
       DocumentUIApplication.runningInstance().endCurrentEdit();
   }
    
   /**
    * Perform the action.
    * 
    * @param target the target
    */
    public void performAction(XDocumentFrame target) {
        // Subclasses must override this; the default throws.
        throw new RuntimeException("Action not implemented.");
    }
}
