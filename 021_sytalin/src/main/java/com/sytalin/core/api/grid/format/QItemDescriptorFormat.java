/*
 * A single mutable format that is also a QLevelFormat, and can be derived from a node format.
 */
package com.sytalin.core.api.grid.format;

import com.sytalin.core.api.QFormat;

public interface QItemDescriptorFormat extends QFormat.SingleMutable, QLevelFormat
{
  public QItemDescriptorFormat createOverlayedFormat(QHasNodeFormat.SingleMutable baseFormat);
}
