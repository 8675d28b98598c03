/*
 * Adds internal operations to a spreadsheet component: auto-sizing over a projection node range,
 * installing an external cell highlighter and setting its action-context parent.
 */
package com.sytalin.ui.iapi.spreadsheet;

import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionNodeRange;
import com.dornelix.general.ui.api.actions.context.IActionContextParent;

public interface QInternalSpreadsheetComponent extends QSpreadsheetComponent
{
  public void doAutoSize(QInternalProjectionNodeRange pSelection, boolean pIsOver);
  
  public void setExternalHighlighter(ICellHighlighter pHighlighter);
  
  public void setContextParent(IActionContextParent pParent);
  
}
