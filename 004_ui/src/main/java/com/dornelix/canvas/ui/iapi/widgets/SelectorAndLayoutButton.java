/*
 * Shows an inspector action on the toolbar as a toggle button that stays pressed while the canvas
 * reports that action's tool as the current one. Its button model overrides selection, and
 * configure can swap in an action looked up by name.
 */
package com.dornelix.canvas.ui.iapi.widgets;

import com.dornelix.canvas.ui.api.ITool;
import com.dornelix.canvas.ui.iapi.XInternalCanvasComponent;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.api.widgets.IContextConfigurable;
import com.dornelix.general.ui.iapi.actions.ActionRegistry;
import com.dornelix.general.ui.iapi.widgets.InspectorToolBarButton;

import java.util.Map;
import java.util.Optional;

import javax.swing.Action;
import javax.swing.JToggleButton;

/**
 * A toggle button for the toolbar that stays selected while the tool of its
 * inspector action is the currently selected tool.
 */
public class SelectorAndLayoutButton extends InspectorToolBarButton
    implements IContextConfigurable {

  /**
   * Creates a new instance of SelectorAndLayoutButton.
   */
  public SelectorAndLayoutButton() {
    // Starts with no action; configure can install one later through setAction.
    super(null);
  }

  public SelectorAndLayoutButton(final Action action) {
    super(action, true);
  }

  @Override
  protected void configureButtonModel() {
    setModel(new JToggleButton.ToggleButtonModel() {
      @Override
      public void setSelected(boolean b) {
        final Optional<ITool> result =
            XInternalCanvasComponent
                .getMyToolIfCurrentlySelected(getInspectorAction());
        // A present tool turns any request into a select, so setSelected(false) from a click
        // cannot unpress the button while its tool is current.
        if (result.isPresent()) {
          b = true;
        }

        super.setSelected(b);
      }
    });
  }

  public void configure(final Map<String, Object> configuration,
      final IActionContext toolBarActionContext) {
    final String actionName = (String) configuration.get("action-name");
    // A missing action-name key leaves the current action unchanged, and a value that is not a
    // String fails the cast above.
    if (actionName != null)
      setAction(ActionRegistry.instance().getAction(actionName,
          toolBarActionContext));
  }

}
