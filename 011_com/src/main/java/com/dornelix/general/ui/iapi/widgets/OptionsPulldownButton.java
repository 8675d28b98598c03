package com.dornelix.general.ui.iapi.widgets;

import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.api.actions.swing.AbstractSimpleInspectorAction;

import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.Map;
import java.util.Objects;

import javax.swing.JPopupMenu;

/**
 * Pulldown button that offers the action's current options as check items
 * and tracks the selected one.
 */
public class OptionsPulldownButton extends InspectorToolBarPulldownButton {

  /**
   * Track the selected option
   */
  private Object value;

  /**
   * Constructor.
   */
  public OptionsPulldownButton() {
  }

  @Override
  public void configure(Map<String, Object> config, IActionContext context) {
    super.configure(config, context);
    // The dropdown is always shown, whatever the configuration says. The action's icon is used
    // only when the config names no icon.
    showDropDown = true;
    AbstractInspectorAction<Object> inspectorAction = getInspectorAction();
    if (config.get("icon") == null && inspectorAction.getIcon() != null) {
      setIcon(inspectorAction.getIcon());
    }
  }

  @Override
  public Object getValue() {
    return value;
  }

  @Override
  public void setValue(Object value) {
    this.value = value;
  }

  /**
   * One check item per current option. A null options collection gives an empty menu.
   */
  protected JPopupMenu createPopup() {
    final JPopupMenu popupMenu = new JPopupMenu();
    AbstractInspectorAction<Object> inspectorAction = getInspectorAction();
    Collection<? extends Object> currentOptions = inspectorAction.getCurrentOptions();
    if (currentOptions != null) {
      for (Object obj : currentOptions) {
        popupMenu.add(
            new InspectorCheckBoxMenuItem(new PullDownAction(obj))
            );
      }
    }
    return popupMenu;
  }

  @Override
  public void showPopup() {
    // The menu is built on the first show only, so options are read once. Each later show
    // refreshes the check states of the existing items.
    if (popup == null) {
      popup = createPopup();
    }
    for (int ct = 0; ct < popup.getComponentCount(); ct++) {
      if (popup.getComponent(ct) instanceof InspectorCheckBoxMenuItem) {
        ((InspectorCheckBoxMenuItem)popup.getComponent(ct)).getInspectorAction().update();
      }
    }
    super.showPopup();
  }

  /**
   * Action implementation that gets and sets value for the check button based on
   * whether the target value matches the currently stored value.
   */
  private class PullDownAction extends AbstractSimpleInspectorAction<Boolean> {
    Object targetValue;

    PullDownAction(Object val) {
      // The label and the action command use toString(), so options must be non-null.
      super(val.toString());
      targetValue = val;
    }

    @Override
    public Boolean getValue() {
      // An item is checked when its option equals the stored value. The comparison is null-safe.
      return Objects.equals(OptionsPulldownButton.this.getValue(), targetValue);
    }

    @Override
    public void setValue(Boolean value) {
      // Only if the button is used to turn on the value do anything
      if (value) {
        OptionsPulldownButton.this.setValue(targetValue);
        OptionsPulldownButton.this.fireActionPerformed(new ActionEvent(OptionsPulldownButton.this, ActionEvent.ACTION_PERFORMED, targetValue.toString()));
      }
    }
  }
}
