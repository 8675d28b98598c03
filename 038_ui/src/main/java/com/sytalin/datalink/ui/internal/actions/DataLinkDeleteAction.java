/*
 * Deletes the data link of the matrix behind the frame's projected view. It is enabled only when
 * the frame has such a view and the data link manager allows that link to be deleted.
 */
package com.sytalin.datalink.ui.internal.actions;

import com.sytalin.core.api.view.QProjectedView;
import com.sytalin.datalink.core.api.QDataLinkManager;
import com.sytalin.ui.api.QModelDocumentFrame;

public class DataLinkDeleteAction extends AbstractDataLinkAction {
  @Override
  protected boolean isEnabled(QModelDocumentFrame target) {
    if (target == null) return false;
    QProjectedView view = target.getInterface(QProjectedView.class);
    if (view != null) {
      return QDataLinkManager.cInstance.canDeleteDataLink(view.getProjection().getMatrix());
    }
    return false;
  }

  @Override
  public void performAction(QModelDocumentFrame target) {
    QProjectedView view = target.getInterface(QProjectedView.class);
    if (view != null) {
      QDataLinkManager.cInstance.deleteDataLink(view.getProjection().getMatrix());
    }
  }

  /**
   * Unlike the base default, deletion runs in a transaction and not synchronously.
   */
  @Override
  public boolean runInTransaction() {
    return true;
  }

  @Override
  public boolean runSynchronously() {
    return false;
  }
}
