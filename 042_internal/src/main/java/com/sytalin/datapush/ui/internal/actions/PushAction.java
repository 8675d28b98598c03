/*
 * Runs a data push for the matrix in the current action context, and keeps the action's tooltip
 * and enabled state in step with that matrix's push configuration. Each of perform, update and
 * isEnabled fetches the configuration again through getDataPushConfig, so nothing is cached
 * between calls.
 */
package com.sytalin.datapush.ui.internal.actions;

import com.sytalin.datapush.core.api.DataPushManager;
import com.sytalin.datapush.core.api.QDataPushConfig;
import com.sytalin.datapush.ui.internal.Pusher;
import com.sytalin.engine.api.QMatrix;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.ui.api.actions.XAction;
import com.dornelix.general.ui.api.actions.context.IActionContext;

import java.awt.Component;

/**
 *
 * @exclude
 */
public class PushAction extends AbstractDataPushAction {
    /**
     * Yields null when the context has no matrix. isEnabled then reports false, and update shows
     * only the base tooltip.
     */
    protected QDataPushConfig getDataPushConfig(IActionContext context) {
        QMatrix matrix = getMatrix(context);
        if (matrix != null) {
            return DataPushManager.getDataPush(matrix);
        }
        return null;
    }

    @Override
    protected void perform(IActionContext context) {
        Pusher.push(context.getInterface(Component.class), getDataPushConfig(context));
    }

    @Override
    public void update(XAction action, IActionContext context) {
        super.update(action, context);
        QDataPushConfig config = getDataPushConfig(context);
        StringBuilder tip = new StringBuilder("<HTML>"); //$NON-NLS-1$
        tip.append(Messages.getString("PushAction_Tooltip")); //$NON-NLS-1$
        // The second tooltip line appears only when a configuration exists and it records a
        // successful push time. That time is formatted into the localized message.
        if (config != null && config.getLastSuccessfulPushTimestamp() != null) {
            tip.append("<BR>"); //$NON-NLS-1$
            tip.append(Printf.format(Messages.getString("PushAction_LastPushMsg"), config.getLastSuccessfulPushTimestamp())); //$NON-NLS-1$
        }
        action.setTooltip(tip.toString());
    }

    @Override
    protected boolean isEnabled(IActionContext context) {
        // Both conditions must hold: the superclass check, and a configuration that reports it can
        // push.
        if (super.isEnabled(context)) {
            QDataPushConfig config = getDataPushConfig(context);
            if (config != null && config.canPush()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean runInTransaction() {
        return false;
    }
}
