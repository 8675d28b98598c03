package com.dornelix.general.ui.iapi.viewui;

/**
 * Extending the idea of the "selectable" interface in, attempt to add options
 * for cycling
 */
public interface IHasSelectionCycle {
  /**
   * Moves the selection forward; implementations define what the boolean result means.
   */
  public boolean selectNext();
  public boolean selectPrevious();
  public boolean selectFirst();
  public boolean selectLast();
  public boolean hasSelection();
}
