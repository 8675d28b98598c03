/*
 * Declares a mutable font, foreground and background format whose copy method returns another
 * QFormulaFormat.
 */
package com.sytalin.core.api.grid.format;

import com.dornelix.general.core.api.property.IHasBackground;
import com.dornelix.general.core.api.property.IHasFont;
import com.dornelix.general.core.api.property.IHasForeground;

public interface QFormulaFormat extends IHasFont.SingleMutable, IHasForeground.SingleMutable, IHasBackground.SingleMutable
{
  public QFormulaFormat copy();
}
