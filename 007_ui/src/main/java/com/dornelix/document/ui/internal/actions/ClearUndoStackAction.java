/*
 * Document action that clears the frame's undo stack and is enabled only while canClearUndoStack
 * is true. Both methods cast to DocumentFrame, so any other XDocumentFrame type fails with
 * ClassCastException.
 */
package com.dornelix.document.ui.internal.actions;

import com.dornelix.document.ui.api.XDocumentFrame;
import com.dornelix.document.ui.iapi.DocumentFrame;
import com.dornelix.document.ui.iapi.actions.AbstractDocAction;

public class ClearUndoStackAction extends AbstractDocAction 
  {
    @Override
    public void performAction(XDocumentFrame docFrame)
      {
        ((DocumentFrame)docFrame).clearUndoStack();
      }
    @Override
    protected boolean isEnabled(XDocumentFrame docFrame)
      {
        return ((DocumentFrame)docFrame).canClearUndoStack();
      }
  }
