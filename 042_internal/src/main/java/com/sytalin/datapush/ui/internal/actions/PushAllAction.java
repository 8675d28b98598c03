/*
 * Pushes every data push configuration of the model document in the current frame in one go. The
 * action is enabled only when data push is licensed and at least one configuration can push.
 * Performing it passes the document's whole configuration list to Pusher.pushAll, not just the
 * ones that can push.
 */
package com.sytalin.datapush.ui.internal.actions;

import com.sytalin.datapush.core.api.DataPushManager;
import com.sytalin.datapush.core.api.QDataPushConfig;
import com.sytalin.datapush.core.iapi.DataPushLicensee;
import com.sytalin.datapush.ui.internal.Pusher;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.sytalin.ui.api.general.QActionUtils;
import com.dornelix.general.ui.api.actions.AbstractContextAction;
import com.dornelix.general.ui.api.actions.XActionEvent;
import com.dornelix.general.ui.api.actions.context.IActionContext;

import java.util.List;

/**
 *
 * @exclude
 */
public class PushAllAction extends AbstractContextAction {

    @Override
    public void performAction(IActionContext context, XActionEvent event) {
        // With no frame or no document, nothing happens.
        QModelDocumentFrame frame = QActionUtils.cInstance.getModelFrame(context);
        if (frame != null && frame.getDocument() != null) {
            List<QDataPushConfig> configs = DataPushManager.getDataPushManager(frame.getDocument()).getDataPushes();
            Pusher.pushAll(frame.getFrame(), frame.getDocument(), configs, false);
        }
    }

    @Override
    protected boolean isEnabled(IActionContext context) {
        QModelDocumentFrame frame = QActionUtils.cInstance.getModelFrame(context);
        // The license is checked before anything else, so without one the document's
        // configurations never affect enablement.
        if (!DataPushLicensee.isLicensed()) {
            return false;
        } else if (frame != null && frame.getDocument() != null) {
            DataPushManager manager = DataPushManager.getDataPushManager(frame.getDocument());
            // Stops at the first configuration that can push. An empty list, or one where no
            // configuration can push, leaves the action disabled.
            for (QDataPushConfig config : manager.getDataPushes()) {
                if (config.canPush()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean runInTransaction() {
        return false;
    }

    @Override
    public boolean runSynchronously() {
        return true;
    }

}
