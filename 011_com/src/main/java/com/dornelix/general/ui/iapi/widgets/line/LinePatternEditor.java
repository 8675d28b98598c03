/*
 * Property editor for LinePattern values that edits through a LinePatternComboBox.
 */
package com.dornelix.general.ui.iapi.widgets.line;

import com.dornelix.general.core.api.style.XLineStyle.LinePattern;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.iapi.property.AbstractValueBasedPropertyEditor;

import java.util.Arrays;

/**
 * PropertyEditor for {@link LinePattern}s.
 *
 *
 * @see java.beans.PropertyEditor
 */
public class LinePatternEditor extends
  AbstractValueBasedPropertyEditor<LinePattern>
{

  /** Default constructor. */
  public LinePatternEditor()
  {
    // The combo box starts with no action, so its updateDisplay changes nothing until it gets one.
    super(new LinePatternComboBox(null));
  }

  protected AbstractInspectorAction<LinePattern> createAction()
  {
    AbstractInspectorAction<LinePattern> action =
      super.createAction();
    // Offers every LinePattern constant, in declaration order.
    action.setCurrentOptions(Arrays.asList(LinePattern.values()));
      return action;
  }


}
