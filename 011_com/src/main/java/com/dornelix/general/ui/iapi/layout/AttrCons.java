package com.dornelix.general.ui.iapi.layout;

import com.brunchboy.util.swing.relativelayout.AttributeConstraint;
import com.brunchboy.util.swing.relativelayout.AttributeType;

/**
 * An attribute constraint used when layout a composite with a subx layout.
 */
public class AttrCons extends AttributeConstraint {

  /**
   * See 'super' constructor docs, except: if anchorName is the root name, use 'RootCons'.
   */
  public AttrCons(String anchorName, AttributeType otherAttribute, int offset) {
    // The constraint ties an attribute of the component being constrained to otherAttribute of
    // anchorName, adjusted by offset.
    super(anchorName, otherAttribute, offset);
  }

  /**
   * See 'super' constructor docs, except: if anchorName is the root name, use 'RootCons'.
   */
  public AttrCons(String anchorName, AttributeType otherAttribute) {
    // Same as the form above but without an offset argument.
    super(anchorName, otherAttribute);
  }

  /**
   * For attriibute constraints to the root.
   */
  public static class RootCons extends AttrCons {
    /**
     * See 'super' constructor docs.
     */
    public RootCons(AttributeType otherAttribute, int offset) {
      // The anchor is always SubxLayout.ROOT, the container itself.
      super(SubxLayout.ROOT, otherAttribute, offset);
    }

    /**
     * See 'super' constructor docs.
     */
    public RootCons(AttributeType otherAttribute) {
      super(SubxLayout.ROOT, otherAttribute);
    }

  }
}
