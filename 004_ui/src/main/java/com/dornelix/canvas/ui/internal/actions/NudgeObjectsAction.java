/*
 * Moves the selected canvas objects by a fixed step in one direction, and both the step and the
 * direction come from the action's configuration in setup. The selection decides whether a nudge
 * in that direction is possible and carries it out.
 */
package com.dornelix.canvas.ui.internal.actions;

import com.dornelix.canvas.ui.api.XCanvasSelection;
import com.dornelix.general.core.api.Direction;
import com.dornelix.general.core.iapi.config.ConfigurationException;
import com.dornelix.general.ui.api.actions.XAction;
import com.dornelix.general.ui.api.actions.XActionEvent;
import com.dornelix.general.ui.api.actions.context.IActionContext;

import java.util.Map;

/**
 * This action moves the selected shapes a small amount in a configured direction.
 */
public class NudgeObjectsAction extends AbstractCanvasSelectionAction {

  /**
   * Both fields are set only in setup, so isEnabled and performAction rely on setup having run.
   */
  private Direction direction;
  private int increment;

  @Override
  public void setup(XAction action, Map<String, Object> args) throws ConfigurationException {
    super.setup(action, args);
    // The "direction" argument must name a Direction constant exactly. valueOf throws
    // IllegalArgumentException for any other name and NullPointerException when the entry is
    // missing.
    direction = Direction.valueOf((String) args.get("direction"));
    // Any object whose toString is an integer works here, such as 5 or "5". Anything else throws
    // NumberFormatException.
    increment = Integer.parseInt(args.get("increment").toString());
  }

  @Override
  protected void performAction(XCanvasSelection target, IActionContext context, XActionEvent event) {
    target.nudgeObjects(direction, increment);
  }

  @Override
  protected boolean isEnabled(XCanvasSelection target) {
    return target.canNudgeObjects(direction);
  }
}
