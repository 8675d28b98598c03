package com.sytalin.core.api.grid.format;

import com.dornelix.general.core.api.property.XProperty;
import com.sytalin.core.api.QFormat;
import java.util.Set;
import com.dornelix.general.core.api.numberformat.IHasNumberFormat;

/**
 * A single-valued format with a number format. It also tells which properties its conditional format set.
 */
public interface QSingleCellFormat extends QFormat.Single, IHasNumberFormat.Single
{
  /**
   * The properties that the cell's conditional format set, empty when no condition applied.
   */
  public Set<XProperty<?, ?>> getConditionalModifiedProperties();
}
