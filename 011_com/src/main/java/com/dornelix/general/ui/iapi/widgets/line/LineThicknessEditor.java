/*
 * Property editor for line thickness that offers the widths 1 to 8 through a
 * LineThicknessComboBox. createAction adds these widths as the option list of the action built by
 * the superclass.
 */
package com.dornelix.general.ui.iapi.widgets.line;

import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.iapi.property.AbstractValueBasedPropertyEditor;

import java.util.Arrays;
import java.util.List;

/**
 * PropertyEditor for line thicknesses (1-8).
 *
 * @see java.beans.PropertyEditor
 */
public class LineThicknessEditor extends
  AbstractValueBasedPropertyEditor<Integer>
{

  /**
   * Built with Arrays.asList, so the list has a fixed size of eight: elements can be replaced but
   * not added or removed.
   */
  public static List<Integer> cLineThicknessProps =
    Arrays.asList(
      new Integer(1),
      new Integer(2),
      new Integer(3),
      new Integer(4),
      new Integer(5),
      new Integer(6),
      new Integer(7),
      new Integer(8));

  /**
   * Constructor.
   */
  public LineThicknessEditor()
  {
    // The combo box starts with no action.
    super(new LineThicknessComboBox(null));
  }

  protected AbstractInspectorAction<Integer> createAction()
  {
    AbstractInspectorAction<Integer> action =
      super.createAction();
    // Every editor gets this same list instance, not a copy.
    action.setCurrentOptions(cLineThicknessProps);
      return action;
  }

}
