package com.sytalin.presentation.ui.iapi.locking;

import com.sytalin.canvas.core.api.QCanvas;
import com.sytalin.presentation.core.api.QPresentationView;
import com.sytalin.ui.iapi.locking.AbstractViewLockEntry;
import com.dornelix.general.core.api.role.IParentGrantFactory;

/**
 * Lock entry for a presentation view. Its target is the view's Sytalin canvas rather than the
 * view.
 */
public class PresentationViewLockEntry extends AbstractViewLockEntry<QCanvas> {

  public PresentationViewLockEntry(QPresentationView iView, IParentGrantFactory iFactory) {
    super(iView, iView.getSytalinCanvas(), iFactory);
  }

}
