package com.dornelix.general.ui.iapi.layout;

import com.brunchboy.util.swing.relativelayout.Attribute;
import com.brunchboy.util.swing.relativelayout.AttributeSource;
import com.brunchboy.util.swing.relativelayout.Constraint;

import java.util.Collections;
import java.util.List;

/**
 * A constraint with a fixed value.
 */
public class ConstantConstraint implements Constraint {
  /**
   * Package-visible and not final. Changing it after the constraint is added changes the value the
   * layout reads.
   */
  int value; 
 
  public ConstantConstraint(int value) {
    this.value = value; 
  }
  
  // Dummy dependency on the root, shared by all instances.
  static List<Attribute> cDummyDependencies = Collections.singletonList(new Attribute(SubxLayout.ROOT, Attr.LEFT));
  
  /**
   * Reports a dependency on the root's left edge even though getValue never reads it. The list is
   * shared by every instance and immutable, so callers cannot modify it.
   */
  public List<Attribute> getDependencies() {
    return cDummyDependencies;
  }

  /**
   * The source is ignored, so the result never depends on other components.
   */
  public int getValue(AttributeSource source) {
    return value;
  }
 
}
