package com.dornelix.general.ui.iapi.layout;

import com.brunchboy.util.swing.relativelayout.AttributeAxis;
import com.brunchboy.util.swing.relativelayout.AttributeType;

/**
 * Base of the attribute types used with the subx layout.
 */
public abstract class Attr extends AttributeType {
  /**
   * Protected, so only subclasses create attribute types. Attr.LEFT and its siblings used
   * elsewhere are inherited from AttributeType.
   */
  protected Attr(String name, AttributeAxis axis) {
    super(name, axis);
  }
}
