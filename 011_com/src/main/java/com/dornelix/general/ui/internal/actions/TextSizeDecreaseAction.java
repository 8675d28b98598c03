/*
 * Asks the context's IHasFontActions target to decrease its font size, leaving the amount to the
 * target. The action is enabled only when the target reports that it can decrease.
 */
package com.dornelix.general.ui.internal.actions;

import com.dornelix.general.core.api.property.IHasFontActions;
import com.dornelix.general.ui.api.actions.XActionEvent;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.iapi.actions.AbstractTypedContextAction;

public class TextSizeDecreaseAction extends AbstractTypedContextAction<IHasFontActions> {
    public TextSizeDecreaseAction() {
        super(IHasFontActions.class);
    }

    @Override
    protected boolean isEnabled(IHasFontActions target) {
        return target.canDecreaseFontSize();
    }

    @Override
    protected void performAction(IHasFontActions target, IActionContext context,
            XActionEvent event) {
        target.doDecreaseFontSize();
    }
}
