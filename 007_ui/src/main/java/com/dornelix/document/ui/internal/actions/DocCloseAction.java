/*
 * Document action that closes its frame's document by calling closeDocument with a null argument.
 */
package com.dornelix.document.ui.internal.actions;

import com.dornelix.document.ui.api.XDocumentFrame;
import com.dornelix.document.ui.iapi.actions.AbstractDocAction;

public class DocCloseAction extends AbstractDocAction
  {
    @Override
    public void performAction(XDocumentFrame target)
      {
        target.closeDocument(null);
      }
  }
