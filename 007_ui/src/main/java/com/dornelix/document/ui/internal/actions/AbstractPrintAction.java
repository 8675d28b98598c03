/*
 * Base class for actions that work on whatever Printable the action context supplies. The action
 * is disabled when the context has none. Otherwise a subclass decides enablement in
 * isEnabled(Printable) and does its work in performAction(Printable). Running the action first
 * ends the application's current edit, unless shouldEndEdits is overridden to return false, and
 * then calls the panel method synchronously and outside a transaction.
 */
package com.dornelix.document.ui.internal.actions;

import com.dornelix.document.ui.iapi.DocumentUIApplication;
import com.dornelix.document.ui.iapi.actions.Printable;
import com.dornelix.general.ui.api.actions.AbstractContextAction;
import com.dornelix.general.ui.api.actions.XActionEvent;
import com.dornelix.general.ui.api.actions.context.IActionContext;

public abstract class AbstractPrintAction extends AbstractContextAction 
  {
    Printable getTarget(IActionContext context)
      {return context.getInterface(Printable.class);}
    protected boolean isEnabled(IActionContext context)
      {
        Printable panel = getTarget(context);
        if (panel != null)  return isEnabled(panel);
        return false;
      }
    protected boolean isEnabled(Printable panel)
      {
        return true;
      }
    /**
     * Final, so every subclass goes through the same lookup and edit-ending steps; a context
     * without a Printable makes the call a no-op.
     */
    @Override
    public final void performAction(IActionContext context, XActionEvent event)
      {
        Printable panel = getTarget(context);
        if (panel != null)
          {
            if (shouldEndEdits())   endCurrentEdits();
            performAction(panel);
          }
      }
    protected boolean shouldEndEdits() {return true;}
    protected void endCurrentEdits() 
      {DocumentUIApplication.runningInstance().endCurrentEdit();}
    public void performAction(Printable panel)
      {throw new RuntimeException("Action not implemented.");}
    @Override
    public boolean runSynchronously() {return true;}
    @Override
    public boolean runInTransaction() {return false;}
  }
