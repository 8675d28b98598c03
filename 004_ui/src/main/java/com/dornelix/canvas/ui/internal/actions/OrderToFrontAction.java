/*
 * Brings the selected canvas objects to the front of the drawing order. The selection both reports
 * whether that is possible and performs the move.
 */
package com.dornelix.canvas.ui.internal.actions;

import com.dornelix.canvas.ui.api.XCanvasSelection;
import com.dornelix.general.ui.api.actions.XActionEvent;
import com.dornelix.general.ui.api.actions.context.IActionContext;

/**
 * Action used to move drawable shapes to the front.
 */
public class OrderToFrontAction extends AbstractCanvasSelectionAction {

  /**
   * Enabled only when the selection says its objects can be brought to the front.
   */
  @Override
  protected boolean isEnabled(XCanvasSelection target) {
    return target.canOrderToFront();
  }

  @Override
  protected void performAction(XCanvasSelection target, IActionContext context, XActionEvent event) {
    target.orderToFront();
  }
}
