/*
 * Declares a bare spreadsheet grid over a QFullProjection that is bound with wire and released
 * with unwire, can take an external cell highlighter, and hands out a SubxPageable print
 * equivalent that callers give back through doneWithPrintEquivalent. cFactory builds a new
 * SpreadsheetGridComponent on every create call.
 */
package com.sytalin.ui.iapi.spreadsheet;

import com.sytalin.core.api.grid.QFullProjection;
import com.sytalin.ui.iapi.grid.QMatrixGridContainer;
import com.sytalin.ui.internal.spreadsheet.SpreadsheetGridComponent;
import com.dornelix.general.core.iapi.print.SubxPageable;

public interface QSpreadsheetGridComponent extends QMatrixGridContainer<QFullProjection>
{
  public static final QSpreadsheetGridComponent.Factory cFactory = new QSpreadsheetGridComponent.Factory();
  
  /**
   * This is the method creator should call to wire up an model.
   *
   * @param pProjection the new model
   */
  public void wire(QFullProjection pProjection);
  
  public void unwire();

  public void setExternalHighlighter(ICellHighlighter pHighlighter);
  
  public SubxPageable getPrintEquivalent();
  
  public void doneWithPrintEquivalent(SubxPageable pPageable);

  public static class Factory 
  {
    public QSpreadsheetGridComponent create()
    {
      return new SpreadsheetGridComponent();
    }
  }  
}
