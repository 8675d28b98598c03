package com.sytalin.core.internal.view.filter;

/**
 * Can be implemented by a filter that needs to convert its criteria to use dates.
 */
public interface INeedsDateConversion {
  /**
   * Convert criteria to use dates.
   */
  public void convertToUseDates();
}
