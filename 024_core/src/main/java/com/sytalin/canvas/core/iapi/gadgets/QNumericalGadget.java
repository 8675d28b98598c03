package com.sytalin.canvas.core.iapi.gadgets;

import com.dornelix.general.core.api.numberformat.IHasNumberFormat;
import com.dornelix.general.core.api.property.IHasBounds;

/**
 * Extends {@link QGadget} enabling all numberical gadgets to share the following
 * common properties.
 *
 */
public interface QNumericalGadget extends
  QGadget,
  IHasBounds.Single,
  IHasNumberFormat.SingleMutable
{
}
