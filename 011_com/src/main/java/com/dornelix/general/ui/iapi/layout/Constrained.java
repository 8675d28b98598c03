package com.dornelix.general.ui.iapi.layout;

/**
 * A widget have an array of preferred layout info, which the Layout Panel may use when
 * adding the widget to itself.  Widgets also have a size property, but this is not
 * included in the layout info, which has specifically to do with relative position.
 */
public interface Constrained {
  /**
   * Return the array of layout info, or null.
   */
  LayoutInfo[] getLayoutInfoArr(); 
}
