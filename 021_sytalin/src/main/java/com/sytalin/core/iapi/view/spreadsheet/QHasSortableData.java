/*
 * Contract for data that can be sorted ascending or descending and can have its sort cleared, each
 * paired with a check of whether that action is allowed.
 */
package com.sytalin.core.iapi.view.spreadsheet;

public interface QHasSortableData {
  
  public boolean canSort(boolean ascending);
  public void sort(boolean ascending);
  
  public boolean canClearSort();
  
  public void clearSort();

}
