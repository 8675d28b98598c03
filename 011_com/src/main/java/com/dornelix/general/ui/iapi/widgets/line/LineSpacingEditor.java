/*
 * Property editor for line spacing gaps that edits through a LineSpacingComboBox.
 */
package com.dornelix.general.ui.iapi.widgets.line;

import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.iapi.property.AbstractValueBasedPropertyEditor;

import java.util.Arrays;

/**
 * Property editor for line spacings.
 *
 * @see java.beans.PropertyEditor
 */
public class LineSpacingEditor extends
  AbstractValueBasedPropertyEditor<Integer>
{
  /**
   * Constructor.
   */
  public LineSpacingEditor()
  {
    // Built with no action, so the combo box does nothing in updateDisplay until it is given one.
    super(new LineSpacingComboBox(null));
  }

  protected AbstractInspectorAction<Integer> createAction()
  {
    AbstractInspectorAction<Integer> action =
      super.createAction();
    // The options list is a view backed by the shared cSpacingGaps array, so changes to that array
    // show up here.
    action.setCurrentOptions(Arrays.asList(LineSpacingComboBox.cSpacingGaps));
      return action;
  }


}
