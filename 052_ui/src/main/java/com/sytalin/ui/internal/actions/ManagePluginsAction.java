/*
 * Opens the application's plugin management dialog. It is enabled only when the application UI is
 * a QInternalApplication, the type that the cast in performAction needs.
 */
package com.sytalin.ui.internal.actions;

import com.sytalin.ui.iapi.QInternalApplication;
import com.dornelix.document.ui.api.XDocumentApplicationUI;
import com.dornelix.document.ui.api.actions.AbstractApplicationAction;

public class ManagePluginsAction extends AbstractApplicationAction {

    public void performAction(XDocumentApplicationUI target) {
        ((QInternalApplication) target).showManagePluginsDialog();
    }

    protected boolean isEnabled(XDocumentApplicationUI target) {
        return target instanceof QInternalApplication;
    }
}
