package com.sytalin.ui.iapi.spreadsheet;

import com.sytalin.core.api.view.QMatrixView;
import com.sytalin.ui.api.spreadsheet.QMatrixViewUI;

/**
 * A Component that can layout matrices in a spreadsheet view.
 */
public interface QViewSpreadsheetComponent extends QSpreadsheetComponent
{
  public QMatrixViewUI getModelFrameView();
  
  /**
   * Overload taking a matrix view, alongside the inherited projection-based wireToViewLayer.
   */
  public void wireToViewLayer(QMatrixView pMatrixView);
  
}
