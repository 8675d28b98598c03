package com.sytalin.core.api.grid.format;

public interface QLevelFormat extends QHasLevelFormat.SingleMutable
{
  /**
   * The secondary line settings, returned as one line-style object.
   */
  public QSpreadsheetLineStyle getSecondaryLineStyle();

  /**
   * Whether the secondary width was set by hand, so automatic sizing leaves it alone. Formats that
   * do not track this are never manual.
   */
  public default boolean isManualSecondaryWidth()
  {
    return false;
  }
}
