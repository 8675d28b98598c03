/*
 * Asks the context's IHasFontActions target to increase its font size, leaving the amount to the
 * target. The action is enabled only when the target reports that it can increase.
 */
package com.dornelix.general.ui.internal.actions;

import com.dornelix.general.core.api.property.IHasFontActions;
import com.dornelix.general.ui.api.actions.XActionEvent;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.iapi.actions.AbstractTypedContextAction;

public class TextSizeIncreaseAction extends AbstractTypedContextAction<IHasFontActions> {
    public TextSizeIncreaseAction() {
        super(IHasFontActions.class);
    }

    @Override
    protected boolean isEnabled(IHasFontActions target) {
        return target.canIncreaseFontSize();
    }

    @Override
    protected void performAction(IHasFontActions target, IActionContext context,
            XActionEvent event) {
        target.doIncreaseFontSize();
    }
}
