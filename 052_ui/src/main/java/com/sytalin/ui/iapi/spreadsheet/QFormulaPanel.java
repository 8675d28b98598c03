/*
 * Declares a formula panel that exposes a Swing component, reports its parent view, is bound to a
 * QHasFormulaFormats source through wireFormulae and released through unwireFormulae. The nested
 * parent interface supplies the model frame and spreadsheet component, and the shared cFactory
 * always returns an MFVFormulaPanel built around that parent.
 */
package com.sytalin.ui.iapi.spreadsheet;

import com.sytalin.core.api.grid.QHasFormulaFormats;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.sytalin.ui.internal.spreadsheet.MFVFormulaPanel;
import com.dornelix.general.ui.api.actions.context.IActionContextParent;

import javax.swing.JComponent;

public interface QFormulaPanel
{
  public static final QFormulaPanel.Factory cFactory = new QFormulaPanel.Factory();
  public static interface QFormulaPanelParent extends IActionContextParent
  {
    public QModelDocumentFrame getModelFrame();

    public QSpreadsheetComponent getSpreadsheetComponent();
  }

  public QFormulaPanelParent getParentView();

  public JComponent getComponent();

  public void wireFormulae(QHasFormulaFormats pFormulaFormats);

  public void unwireFormulae();
  
  public static class Factory 
  {
    public QFormulaPanel create(QFormulaPanelParent pParent)
    {
      return new MFVFormulaPanel(pParent);
    }
  }
}
