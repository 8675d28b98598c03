package com.dornelix.general.ui.iapi.layout;

import com.brunchboy.util.swing.relativelayout.AttributeType;
import com.brunchboy.util.swing.relativelayout.Constraint;

/**
 * The object that holds the layout info for a particular layout element.
 */
public class LayoutInfo {
  /**
   * Public and mutable. addConstraintArr reads both fields and applies the constraint to this
   * attribute of the tagged component.
   */
  public AttributeType attributeType;
  public Constraint constraint;
  
  public LayoutInfo(AttributeType type, Constraint constraint) {
    this.attributeType = type;
    this.constraint = constraint;
  }
  
}
