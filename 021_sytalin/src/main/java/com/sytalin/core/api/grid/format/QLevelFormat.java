package com.sytalin.core.api.grid.format;

public interface QLevelFormat extends QHasLevelFormat.SingleMutable
{
  /**
   * The secondary line settings, returned as one line-style object.
   */
  public QSpreadsheetLineStyle getSecondaryLineStyle();
}
