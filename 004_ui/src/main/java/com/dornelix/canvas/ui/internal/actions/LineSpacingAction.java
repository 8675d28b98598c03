/*
 * Lets the user pick a line spacing from 0 to 7 for the selected objects and shows the current
 * one, where 0 means the doubled line is switched off. getCurrentValue reads an object's spacing
 * for display, isEnabled checks that doubling can be changed, and perform writes the value. The
 * last chosen value is kept as the LastSetValue property, so a null value reapplies it.
 */
package com.dornelix.canvas.ui.internal.actions;

import com.dornelix.general.core.api.property.IHasDoubleLine;
import com.dornelix.general.core.api.property.MultipleValueException;
import com.dornelix.general.core.iapi.config.ConfigurationException;
import com.dornelix.general.ui.api.actions.XAction;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.iapi.actions.AbstractContextPropertyAction;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * This action is used to set and show the line spacing for selected shapes.
 */
public class LineSpacingAction extends AbstractContextPropertyAction<IHasDoubleLine, IHasDoubleLine.Mutable, Integer> {

  /**
   * Offered choices: 0 turns doubling off, and any other number switches doubling on and becomes
   * the spacing.
   */
  private final static List<Integer> sOptions = Arrays.asList(0, 1, 2, 3, 4, 5, 6, 7);

  /**
   * Create LineSpacingAction action.
   */
  public LineSpacingAction() {
    super(IHasDoubleLine.class, IHasDoubleLine.Mutable.class);
    // Seeds the remembered value, so a null value before any choice applies 0, which means no
    // doubling.
    setProperty("LastSetValue", new Integer(0));
  }

  @Override
  public void setup(XAction action, Map<String, Object> args) throws ConfigurationException {
    // Adds nothing to the base setup, because the remembered value is already seeded in the
    // constructor.
    super.setup(action, args);
  }

  public Collection<Integer> getPossibleValues(IActionContext context) {
    return sOptions;
  }

  @Override
  protected Integer getCurrentValue(IHasDoubleLine propertyObject) {
    try {
      // An object that is not doubled reports 0 whatever spacing it stores. A
      // MultipleValueException gives null, so no value is shown.
      return propertyObject.isDoubled() ? propertyObject.getDoubleSpacing() : 0;
    } catch (MultipleValueException e) {
      return null;
    }
  }

  @Override
  protected boolean isEnabled(IHasDoubleLine.Mutable mutableObject) {
    return mutableObject.canSetDoubled();
  }

  @Override
  protected void perform(IHasDoubleLine.Mutable mutableObject, Integer value) {
    // A null value reapplies the last choice, and a non-null value is remembered first.
    if (value == null) {
      value = (Integer) getProperty("LastSetValue");
    } else {
      this.setProperty("LastSetValue", value);
    }
    // For example, value 3 sets doubled to true and spacing to 3, while value 0 sets doubled to
    // false and still stores spacing 0.
    mutableObject.setDoubled(value > 0);
    mutableObject.setDoubleSpacing(value);
  }
}
