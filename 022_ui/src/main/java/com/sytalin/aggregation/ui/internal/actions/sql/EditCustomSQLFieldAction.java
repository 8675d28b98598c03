/*
 * Context action that opens a dialog for editing the custom SQL field found in the action context.
 * The panel is backed by a client in edit mode for that field, so saving changes the existing
 * field instead of adding a new one. The action is enabled only when the field's table allows both
 * removing that field and adding a calculated field.
 */
package com.sytalin.aggregation.ui.internal.actions.sql;

import com.sytalin.aggregation.core.api.sql.XSQLCustomField;
import com.sytalin.aggregation.core.api.sql.XSQLField;
import com.sytalin.aggregation.ui.iapi.sql.CustomSQLPanel;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.sytalin.ui.api.general.QActionUtils;
import com.dornelix.general.ui.api.actions.AbstractContextAction;
import com.dornelix.general.ui.api.actions.XActionEvent;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.iapi.dialogs.SubxDialog;

public class EditCustomSQLFieldAction extends AbstractContextAction {

    @Override
    public void performAction(IActionContext context, XActionEvent event) {
        XSQLCustomField field = getField(context);
        if (field != null) {
            QModelDocumentFrame modelFrame = QActionUtils.cInstance.getModelFrame(context);
            // Passing the existing field puts the client in edit mode; its table comes from the
            // field itself.
            final CustomSQLPanel panel = new CustomSQLPanel(modelFrame, new CustomSQLPanelClient(field.getTable(), field), true);
            final SubxDialog dialog = SubxDialog.createDialog(modelFrame.getFrame(), Messages
                    .getString("AddCustomSQLFieldAction_DialogTitle"), true); //$NON-NLS-1$
            dialog.setContentPane(panel);
            dialog.pack();
            // Packing to the panel's preferred size comes first, so centering uses the dialog's
            // final size.
            SubxDialog.centerToOwner(dialog);
            dialog.setVisible(true);
        }
    }

    @Override
    protected boolean isEnabled(IActionContext context) {
        XSQLField field = getField(context);
        if (field != null && field.getTable().canRemoveField(field) && field.getTable().canAddCalculatedField())
            return true;
        return false;
    }

    private XSQLCustomField getField(IActionContext context) {
        return context.getInterface(XSQLCustomField.class);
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
