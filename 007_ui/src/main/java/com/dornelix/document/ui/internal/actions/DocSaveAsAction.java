/*
 * Document action that calls saveAs on its frame with a null argument and does nothing else.
 */
package com.dornelix.document.ui.internal.actions;

import com.dornelix.document.ui.api.XDocumentFrame;
import com.dornelix.document.ui.iapi.actions.AbstractDocAction;

public class DocSaveAsAction extends AbstractDocAction
  {
    @Override
    public void performAction(XDocumentFrame target)
      {
        target.saveAs(null);
      }
  }
