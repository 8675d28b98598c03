/*
 * An export wizard that leaves all setup to SytalinWizard and, once the dialog is configured,
 * makes its preferred size also its minimum size.
 */
package com.sytalin.ui.internal.export.wizard;

import com.sytalin.ui.api.QModelDocumentFrame;
import com.sytalin.ui.iapi.SytalinWizard;

import java.awt.Component;

public class ExportWizard extends SytalinWizard {

  public ExportWizard(String helpId) {
    super(helpId);
  }

  public ExportWizard(QModelDocumentFrame frame, String helpId) {
    super(frame, helpId);
  }

  @Override
  protected void createConfiguredDialog(Component parent) {
    super.createConfiguredDialog(parent);
    // restrict wizard length
    dialog.setMinimumSize(dialog.getPreferredSize());
  }

}
