/*
 * Clears the item filter on the selected projection node range, and is enabled only when that
 * range reports its filter can be reset.
 */
package com.sytalin.ui.internal.actions;

import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionNodeRange;
import com.dornelix.general.ui.api.actions.XActionEvent;
import com.dornelix.general.ui.api.actions.context.IActionContext;

public class ResetItemFilterAction extends AbstractProjectionNodeRangeAction
{

  @Override
  protected void performAction(QInternalProjectionNodeRange target,
      IActionContext context, XActionEvent event)
  {
    target.resetItemFilter();
  }

  @Override
  protected boolean isEnabled(QInternalProjectionNodeRange target)
  {
    return target.canResetItemFilter();
  }

}
