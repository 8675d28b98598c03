/*
 * Read-only view of secondary sizing: descriptor and level formats, visible descriptors with their
 * total size, and level lookup for a node's descriptor.
 */
package com.sytalin.core.api.grid.format;

import com.sytalin.engine.api.QNode;

import java.util.List;

public interface QHasSecondarySizeInfo
{
  QItemDescriptorFormat getDescriptorFormat(String descriptor);
  QLevelFormat getDesriptorLevelFormat(int descriptorOrdinal);
  List<String> getVisibleDescriptors();
  int getTotalDescriptorWidth();
  int getTotalDescriptorHeight();
  QLevelFormat getFormatForLevel(int levelIndex);
  int findLevel(QNode node,String descriptor);

}
