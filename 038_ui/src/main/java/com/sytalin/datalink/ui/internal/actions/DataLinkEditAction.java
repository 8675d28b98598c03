/*
 * Opens the data link wizard on the Swing event thread with true as its second argument, where the
 * plain data link action passes false. It is enabled when the wizard says the frame's data link
 * can be edited.
 */
package com.sytalin.datalink.ui.internal.actions;

import com.sytalin.datalink.ui.iapi.DataLinkWizard;
import com.sytalin.ui.api.QModelDocumentFrame;

import javax.swing.SwingUtilities;

public class DataLinkEditAction extends AbstractDataLinkAction {
  @Override
  public void performAction(final QModelDocumentFrame target) {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        new DataLinkWizard(target, true).run(target.getFrame());
      }
    });
  }

  @Override
  protected boolean isEnabled(QModelDocumentFrame target) {
    return DataLinkWizard.canEditDataLink(target);
  }
}
