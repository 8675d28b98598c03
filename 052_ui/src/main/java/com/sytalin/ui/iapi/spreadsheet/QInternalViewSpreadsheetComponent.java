/*
 * Merges the view and internal spreadsheet contracts and adds page-break queries for a page width
 * or height.
 */
package com.sytalin.ui.iapi.spreadsheet;

public interface QInternalViewSpreadsheetComponent extends QViewSpreadsheetComponent, QInternalSpreadsheetComponent
{
  public int[] getVerticalPageBreaks(float pPageWidth);
  
  public int[] getHorizontalPageBreaks(float pPageHeight);
}
