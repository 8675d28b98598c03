/*
 * Undo action whose label and tooltip follow the undo manager's current undo name. Enablement
 * comes from the frame's canUndo, and performing the action calls doUndo.
 */
package com.dornelix.document.ui.internal.actions;

import com.dornelix.document.ui.api.XDocumentFrame;
import com.dornelix.document.ui.iapi.DocumentFrame;
import com.dornelix.general.ui.api.actions.XAction;
import com.dornelix.general.ui.api.actions.context.IActionContext;

public class DocUndoAction extends AbstractUndoAction
  {
    @Override
    public void performAction(XDocumentFrame docFrame)
      {((DocumentFrame)docFrame).doUndo();}
    @Override
    public void update(XAction action, IActionContext context)
      {
        // Must run first, because it switches undoManager to the current document's manager before
        // the undo name is read from it.
        super.update(action, context);
        if (undoManager != null)
          {
            String actionName = undoManager.getUndoName();
            action.setName(actionName);
            action.setTooltip(actionName);
          }
      }
    @Override
    protected boolean isEnabled(XDocumentFrame docFrame)
      {
        return ((DocumentFrame)docFrame).canUndo();
      }
  }
