/*
 * Base class for undo-related document actions that stay subscribed to the undo manager of the
 * current document. Each update compares the frame's undo manager with the cached one and moves
 * the single listener across. The listener answers every commit, undo and redo by firing
 * fireUpdateStateChanged.
 */
package com.dornelix.document.ui.internal.actions;

import com.dornelix.document.ui.api.XDocumentFrame;
import com.dornelix.document.ui.iapi.DocumentUIApplication;
import com.dornelix.document.ui.iapi.actions.AbstractDocAction;
import com.dornelix.general.core.api.change.XUndoManager;
import com.dornelix.general.core.api.transaction.ITransaction;
import com.dornelix.general.ui.api.actions.XAction;
import com.dornelix.general.ui.api.actions.context.IActionContext;

public class AbstractUndoAction extends AbstractDocAction
  {
    protected XUndoManager.Listener listener = 
      new XUndoManager.ListenerAdapter()
      {
          @Override
          public void undoManagerDidCommitTransaction(XUndoManager undoManager,
              ITransaction transaction)
            {
              fireUpdateStateChanged();
            }
          @Override
          public void undoManagerDidRedo(XUndoManager undoManager,
              ITransaction transaction)
            {
              fireUpdateStateChanged();
            }
          @Override
          public void undoManagerDidUndo(XUndoManager undoManager,
              ITransaction transaction)
            {
              fireUpdateStateChanged();
            }
      };
    protected XUndoManager undoManager = null;
    @Override
    public void update(XAction action, IActionContext context)
      {
        super.update(action, context);
        XDocumentFrame docFrame = getTarget(context);
        // The manager is switched only when a frame and its document exist and the manager
        // differs; with no frame, the old manager keeps the listener. For example, moving from
        // document A to document B detaches the listener from A's manager and attaches it to B's.
        if (docFrame != null && docFrame.getDocument() != null && undoManager != docFrame.getDocument().getUndoManager())
          {
            if (undoManager != null) undoManager.removeListener(listener);
            undoManager = docFrame.getDocument().getUndoManager();
            if (undoManager != null) undoManager.addListener(listener);
          }
      }
    /**
     * Ends the application's current edit through the variant that takes true.
     */
    @Override
    protected void endCurrentEdits()
      {
        DocumentUIApplication docApp =
          DocumentUIApplication.runningInstance();
        docApp.endCurrentEdit(true);
      }
  }
