/*
 * Document action that saves its frame's document by calling save with a null argument.
 */
package com.dornelix.document.ui.internal.actions;

import com.dornelix.document.ui.api.XDocumentFrame;
import com.dornelix.document.ui.iapi.actions.AbstractDocAction;

public class DocSaveAction extends AbstractDocAction
  {
    @Override
    public void performAction(XDocumentFrame target)
      {
        target.save(null);
      }
  }
