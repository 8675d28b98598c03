/*
 * Extends the public matrix view UI with internal access to its grid selection and its internal
 * view spreadsheet component.
 */
package com.sytalin.ui.iapi.spreadsheet;

import com.sytalin.ui.api.spreadsheet.QMatrixViewUI;
import com.sytalin.ui.iapi.grid.QMatrixGridUISelection;

public interface QInternalMatrixViewUI  extends QMatrixViewUI
{

  public QMatrixGridUISelection getMatrixGridUISelection();
  
  public QInternalViewSpreadsheetComponent getSpreadsheetComponent();
}
