/*
 * Ungroups the selected canvas objects. The selection both reports whether ungrouping is possible
 * and carries it out.
 */
package com.dornelix.canvas.ui.internal.actions;

import com.dornelix.canvas.ui.api.XCanvasSelection;
import com.dornelix.general.ui.api.actions.XActionEvent;
import com.dornelix.general.ui.api.actions.context.IActionContext;

/**
 * This action is used to ungroup the selected shapes, if possible.
 */
public class UngroupAction extends AbstractCanvasSelectionAction {

  @Override
  protected void performAction(XCanvasSelection target, IActionContext context, XActionEvent event) {
    target.ungroup();
  }

  /**
   * Enabled only when the selection reports that it holds something that can be ungrouped.
   */
  @Override
  protected boolean isEnabled(XCanvasSelection target) {
    return target.canUngroup();
  }
}
