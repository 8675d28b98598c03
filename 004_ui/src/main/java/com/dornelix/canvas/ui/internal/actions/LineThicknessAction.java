/*
 * Lets the user choose a line thickness from 1 to 8 for the selected objects and shows the current
 * one. setup fills the remembered LastSetValue property, so a null value passed to perform
 * reapplies the last thickness chosen, starting at 1.
 */
package com.dornelix.canvas.ui.internal.actions;

import com.dornelix.general.core.api.property.IHasLine;
import com.dornelix.general.core.api.property.MultipleValueException;
import com.dornelix.general.core.iapi.config.ConfigurationException;
import com.dornelix.general.ui.api.actions.XAction;
import com.dornelix.general.ui.api.actions.context.IActionContext;

import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

/**
 * This action is used to set and show the line thickness for selected shapes.
 */
public class LineThicknessAction extends AbstractLineAction<Integer> {

  /** The fixed list of available line thickness properties. */
  public static Integer[] cLineThicknessProps = new Integer[] { 1, 2, 3, 4, 5, 6, 7, 8 };

  @Override
  public void setup(XAction action, Map<String, Object> args) throws ConfigurationException {
    super.setup(action, args);
    // Set after super.setup so that perform always has a thickness to fall back on when it is
    // given null.
    this.setProperty("LastSetValue", new Integer(1));
  }

  public Collection<Integer> getPossibleValues(IActionContext context) {
    // The list is a view over the public array, so any change to that array shows up in the
    // offered values.
    return Arrays.asList(cLineThicknessProps);
  }

  @Override
  public void perform(IHasLine.Mutable target, Integer value) {
    // Null means reapply the remembered thickness, and any other value replaces it before it is
    // applied.
    if (value == null) {
      value = (Integer) this.getProperty("LastSetValue");
    } else {
      this.setProperty("LastSetValue", value);
    }
    target.setLineThickness(value);
  }

  @Override
  protected Integer getCurrentValue(IHasLine propertyObject) throws MultipleValueException {
    // A MultipleValueException from the read is passed on to the caller, as the throws clause
    // declares.
    return propertyObject.getLineThickness();
  }

  @Override
  protected boolean isEnabled(IHasLine.Mutable mutableObject) {
    return mutableObject.canSetLineThickness();
  }
}
