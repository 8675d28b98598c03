/*
 * Describes one item as text: a descriptor, a value editable when canSetValue allows, string
 * forms, and its axis node.
 */
package com.sytalin.core.api.grid;

import com.sytalin.engine.api.QItem;

public interface QItemDescriptor
{

  /**
   * @return The item this describes or null;
   */
  QItem getItem();

  String getDescriptor();

  String getValue();

  boolean canSetValue();

  void setValue(String value);

  String getStringRepresentation();

  String getStringValue();

  QAxisNode<? extends QItem> getAxisNode();
}
