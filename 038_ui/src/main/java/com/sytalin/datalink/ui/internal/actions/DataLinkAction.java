/*
 * Opens the data link wizard on the Swing event thread with false as its second argument, where
 * the edit action passes true. It is enabled when the wizard says data can be imported into the
 * frame.
 */
package com.sytalin.datalink.ui.internal.actions;

import com.sytalin.datalink.ui.iapi.DataLinkWizard;
import com.sytalin.ui.api.QModelDocumentFrame;

import javax.swing.SwingUtilities;

public class DataLinkAction extends AbstractDataLinkAction {
  @Override
  public void performAction(final QModelDocumentFrame target) {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        new DataLinkWizard(target, false).run(target.getFrame());
      }
    });
  }

  @Override
  protected boolean isEnabled(QModelDocumentFrame target) {
    return DataLinkWizard.canImportData(target);
  }
}
