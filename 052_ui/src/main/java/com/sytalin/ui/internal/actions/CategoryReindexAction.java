/*
 * Lets the user rename a category's items as a prefix plus running numbers. The action is enabled
 * only when every matrix of the category allows node renaming and the category has no structure
 * advisor. Performing it opens a dialog that guesses a prefix from the current item names and
 * previews the result. On OK, the category's reindex runs with the chosen prefix through the async
 * operation runner.
 */
package com.sytalin.ui.internal.actions;

import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionCategory;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.permission.CategoryNodePermissionContext;
import com.sytalin.engine.iapi.QInternalCategory;
import com.sytalin.ui.api.general.QActionUtils;
import com.dornelix.general.core.api.ReturnState;
import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.core.api.permission.XPermission;
import com.dornelix.general.ui.api.actions.XActionEvent;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.api.async.AsyncUtilities;
import com.dornelix.general.ui.iapi.UIUtilities;
import com.dornelix.general.ui.iapi.actions.AbstractTypedContextAction;
import com.dornelix.general.ui.iapi.actions.ValueAction;
import com.dornelix.general.ui.iapi.dialogs.DialogContentPane;
import com.dornelix.general.ui.iapi.dialogs.SubxDialog;
import com.dornelix.general.ui.iapi.widgets.TextField;

import java.awt.Component;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JLabel;
import javax.swing.JTextArea;

import net.miginfocom.swing.MigLayout;

public class CategoryReindexAction extends AbstractTypedContextAction<QInternalProjectionCategory> {

    public CategoryReindexAction() {
        super(QInternalProjectionCategory.class);
    }

    @Override
    protected void performAction(QInternalProjectionCategory iTarget, IActionContext iContext, XActionEvent iEvent) {
        QInternalCategory resource = iTarget.getCategory();
        showReindexDialog(iContext, resource);
    }

    @Override
    protected boolean isEnabled(QInternalProjectionCategory iTarget) {
        QCategory resource = iTarget.getCategory();
        // The permission context uses the category's first child, and both the permission check
        // over all matrices and the missing structure advisor must hold.
        return _checkNodePermission(resource,
                QMatrix.cCanSetNodeName,
                new CategoryNodePermissionContext(resource.getFirstChild(), null))
                && resource.getCategoryStructureAdvisor() == null;
    }

    protected <C> boolean _checkNodePermission(QCategory iResource, XPermission<QMatrix, CategoryNodePermissionContext<C>> iPermission, CategoryNodePermissionContext<C> iContext) {
        List<? extends QMatrix> matrices = iResource.getMatrices();
        // Stops at the first matrix that denies the permission, so a category with no matrices
        // passes.
        for (int ctr = 0, end = matrices.size(); ctr < end; ctr++) {
            if (!iPermission.checkPermission(matrices.get(ctr), iContext)) {
                return false;
            }
        }
        return true;
    }

    public boolean runInTransaction() {
        return false;
    }

    public boolean runSynchronously() {
        return true;
    }

    private void showReindexDialog(IActionContext context, QInternalCategory iResource) {
        Component parent = QActionUtils.cInstance.getComponent(context);
        SubxDialog dialog;

        final ReindexSetupPane pane = new ReindexSetupPane(iResource);
        dialog = SubxDialog.createDialog(parent, Messages.getString("CategoryReindexAction.DialogTitle"), true);
        dialog.setContentPane(pane);
        dialog.pack();
        dialog.centerToOwner();
        dialog.setVisible(true);

        // The state is read after setVisible returns, and only OK starts the reindex, so
        // cancelling changes nothing.
        if (dialog.getDialogState().result == ReturnState.State.OK) {
            // Copied to a final local so the lambda captures the value confirmed in the dialog.
            final String prefix = pane.getPrefix();

            VoidOperation cOperation = () -> iResource.reindex(prefix);
            AsyncUtilities.runOperation(parent, Messages.getString("CategoryReindexAction.OperationName"), context, cOperation);
        }
    }

    /**
     * The dialog body holds explanation text, a prefix field bound to the prefix member through
     * getter and setter lambdas, and a live preview label.
     */
    private class ReindexSetupPane extends DialogContentPane {
        private String prefix;
        private JLabel preview;

        ReindexSetupPane(QCategory category) {
            setLayout(new MigLayout("", ""));

            JTextArea msg = UIUtilities.createNonInteractiveTextArea(this);
            msg.setText(Messages.getString("CategoryReindexAction.Message"));
            msg.setBorder(null);
            msg.setSize(200, 100);
            add(msg, "spanx, growx, growy, pushx, wrap");
            add(new JLabel(Messages.getString("CategoryReindexAction.PrefixLabel")), "gapy 10");
            TextField<String> textField = new TextField<>(new ValueAction<>(() -> prefix, (s) -> prefix = s), true);
            add(textField, "growx, pushx, wrap, tag fld");
            add(new JLabel(Messages.getString("CategoryReindexAction.PreviewLabel")), "");
            preview = new JLabel();
            add(preview, "w 200!,wrap");
            add(createButtonPanel(), "gapy 10, spanx, push, alignx right, aligny bottom");

            // The guessed prefix is stored after the widgets are built, and update() then fills
            // the preview from it.
            prefix = findPrefix(category);

            update();
        }

        private String findPrefix(QCategory category) {
            // matches() needs the whole name to be a prefix followed by digits, and the reluctant
            // group leaves all trailing digits to the digit run. For example "Row12" gives "Row",
            // "A1B2" gives "A1B", and "Total" gives null.
            Pattern pattern = Pattern.compile("(.*?)\\d+");
            Matcher m = pattern.matcher(category.getItemAt(0).getName());
            String prefix = m.matches() ? m.group(1) : null;

            // With two or more items, the prefix counts only if the first two names share it, so
            // "Q1" and "Q2" give "Q". With one item, its own prefix is used; otherwise the
            // category name is the fallback.
            if (category.getItemCount() > 1) {
                m = pattern.matcher(category.getItemAt(1).getName());
                String prefix2 = m.matches() ? m.group(1) : null;

                if (prefix != null && prefix.equals(prefix2)) {
                    return prefix;
                }
            } else if (prefix != null) {
                return prefix;
            }

            return category.getName();
        }

        String getPrefix() {
            return prefix;
        }

        @Override
        public void update() {
            super.update();

            // A prefix "Q" previews as "Q1, Q2, Q3, Q4, ...". A null or empty prefix, such as the
            // one from an all-digit name like "12", shows bare numbers.
            if (prefix != null && prefix.length() > 0) {
                StringBuilder b = new StringBuilder();
                b.append(prefix).append(1);
                b.append(", ").append(prefix).append(2);
                b.append(", ").append(prefix).append(3);
                b.append(", ").append(prefix).append(4);
                b.append(", ...");
                preview.setText(b.toString());
            } else {
                preview.setText("1, 2, 3, 4, ...");
            }
        }
    }

}
