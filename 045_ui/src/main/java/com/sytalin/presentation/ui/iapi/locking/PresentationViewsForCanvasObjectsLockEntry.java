/*
 * Creates the per-view lock entries for a document's views: accept admits only presentation views,
 * and createNewChildEntry wraps a view in an entry that tracks the interaction objects on its
 * canvas.
 */
package com.sytalin.presentation.ui.iapi.locking;

import com.sytalin.core.api.view.QDocumentView;
import com.sytalin.presentation.core.api.QPresentationView;
import com.sytalin.ui.iapi.locking.AbstractViewsLockEntry;
import com.dornelix.general.core.api.role.IParentGrantFactory;

public class PresentationViewsForCanvasObjectsLockEntry extends AbstractViewsLockEntry {

  protected boolean accept(QDocumentView iView) {
    return (iView instanceof QPresentationView);
  }
        
  @Override
  protected PresentationViewForCanvasObjectsLockEntry createNewChildEntry(QDocumentView iView, IParentGrantFactory iFactory) {
    return new PresentationViewForCanvasObjectsLockEntry((QPresentationView) iView, iFactory);
  }


}
