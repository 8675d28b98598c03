/*
 * Sends the selected canvas objects to the back of the drawing order. The selection both reports
 * whether that is possible and performs the move.
 */
package com.dornelix.canvas.ui.internal.actions;

import com.dornelix.canvas.ui.api.XCanvasSelection;
import com.dornelix.general.ui.api.actions.XActionEvent;
import com.dornelix.general.ui.api.actions.context.IActionContext;

/**
 * Drawable shape order to back action.
 */
public class OrderToBackAction extends AbstractCanvasSelectionAction {

  @Override
  protected void performAction(XCanvasSelection target, IActionContext context, XActionEvent event) {
    target.orderToBack();
  }

  /**
   * Enabled only when the selection says its objects can be sent to the back.
   */
  @Override
  protected boolean isEnabled(XCanvasSelection target) {
    return target.canOrderToBack();
  }
}
