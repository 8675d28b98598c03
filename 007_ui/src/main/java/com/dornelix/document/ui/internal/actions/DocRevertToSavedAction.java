/*
 * Document action that calls doRevert on its frame after casting it to DocumentFrame; any other
 * frame type fails with ClassCastException.
 */
package com.dornelix.document.ui.internal.actions;

import com.dornelix.document.ui.api.XDocumentFrame;
import com.dornelix.document.ui.iapi.DocumentFrame;
import com.dornelix.document.ui.iapi.actions.AbstractDocAction;

public class DocRevertToSavedAction extends AbstractDocAction
  {
    @Override
    public void performAction(XDocumentFrame target)
      {
        ((DocumentFrame)target).doRevert();
      }
  }
