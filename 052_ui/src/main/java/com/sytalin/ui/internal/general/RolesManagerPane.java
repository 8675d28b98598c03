/*
 * Shows a modal dialog for editing a model document's roles: listing, adding, removing,
 * duplicating, reordering, renaming, choosing a default perspective and setting a password. The
 * constructor opens one long undo transaction, and every edit goes straight into the document or
 * the selected role while that transaction is open. OK commits the transaction, or rolls it back
 * when the changed flag is false; Cancel always rolls it back. The list's selection listener sets
 * currentRole, and each widget action reads it whenever update() refreshes the actions. The pane
 * also serves as the frame's action context, handling copy, cut and paste of roles through the
 * application clipboard.
 */
package com.sytalin.ui.internal.general;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.core.iapi.QInternalModelDocument;
import com.sytalin.core.iapi.general.PerspectiveData;
import com.dornelix.general.core.api.ReturnState;
import com.dornelix.general.core.api.actionable.ICanCopyPaste;
import com.dornelix.general.core.api.actionable.ICanSelect;
import com.dornelix.general.core.api.adaptable.AdaptableUtilities;
import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.api.operation.IOperation;
import com.dornelix.general.core.api.role.XGrant;
import com.dornelix.general.core.api.role.XRole;
import com.dornelix.general.core.api.transaction.ITransaction;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.clipboard.ApplicationClipboard;
import com.dornelix.general.core.iapi.clipboard.ApplicationClipboardOwner;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.util.StringUtilities;
import com.dornelix.general.ui.api.actions.context.IActionContextChild;
import com.dornelix.general.ui.api.actions.context.IActionContextParent;
import com.dornelix.general.ui.api.widgets.DialogState;
import com.dornelix.general.ui.api.widgets.IWidget;
import com.dornelix.general.ui.api.widgets.UpdatablePanel;
import com.dornelix.general.ui.iapi.MigLayoutConstants;
import com.dornelix.general.ui.iapi.actions.AbstractWidgetAction;
import com.dornelix.general.ui.iapi.config.MenuConfiguration;
import com.dornelix.general.ui.iapi.config.MenuManager;
import com.dornelix.general.ui.iapi.dialogs.DialogContentPane;
import com.dornelix.general.ui.iapi.dialogs.SubxDialog;
import com.dornelix.general.ui.iapi.help.ContextMenuFactory;
import com.dornelix.general.ui.iapi.selection.ContextSource;
import com.dornelix.general.ui.iapi.widgets.Button;
import com.dornelix.general.ui.iapi.widgets.ComboBox;
import com.dornelix.general.ui.iapi.widgets.MigButtonPanel;
import com.dornelix.general.ui.iapi.widgets.TextField;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractListModel;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.miginfocom.swing.MigLayout;

@SuppressWarnings("serial")
public class RolesManagerPane extends UpdatablePanel implements ICanCopyPaste, ICanSelect, IActionContextChild,
        ContextSource {
    /**
     * Italic HTML sentinel for the perspective combo meaning "no default perspective";
     * performAction and updateAction recognise it with equals, not by position in the list.
     */
    private static final String cNoneValue =
            new StringBuilder("<html><i>")
                    .append(Messages.getString("NoRoleDefaultperspectiveLabel")).append("</i></html>")
                    .toString();
    /**
     * Sentinel combo entry meaning "save the current layout as this role's default"; nothing is
     * stored when it is picked, and the save happens only in commit().
     */
    private static final String cCurrentValue =
            new StringBuilder("<html><i>")
                    .append(Messages.getString("SaveCurrentRoleAsDefaultPerspectiveLabel")).append("</i></html>")
                    .toString();
    /**
     * Application-clipboard key under which copy() posts a document and role pair, read back by
     * canPaste() and paste().
     */
    private static final ApplicationClipboard.Type<DocAndRole> cCopyKey = ApplicationClipboard.Type.create("roleAndDocument");

    public static void showRolesManager(ModelFrame frame) {
        SubxDialog dialog = SubxDialog.createDialog(frame.getFrame(), Messages
                .getString("RolesManagerPane_Title"), true);
        RolesManagerPane pane = new RolesManagerPane(frame, dialog);
        dialog.getContentPane().add(pane, BorderLayout.CENTER);
        // The previous context is saved so it can be restored once the dialog closes; meanwhile
        // the pane is current, so edit commands reach its copy/cut/paste methods.
        IActionContextChild context = frame.getCurrentContext();
        frame.setCurrentContext(pane);
        dialog.pack();
        dialog.centerToOwner();
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        // Uses the packed size as the minimum, so the user can enlarge the dialog but never shrink
        // it below its laid-out size.
        dialog.setMinimumSize(dialog.getSize());
        dialog.setVisible(true);
        // Runs only after setVisible returns, because the dialog was created modal, so the frame's
        // own context comes back after the roles dialog is gone.
        frame.setCurrentContext(context);
    }

    protected SubxDialog dialog;
    protected ModelFrame modelFrame;
    /**
     * Role selected in the list, or null; every widget action and the clipboard methods act on it.
     */
    protected XRole currentRole;
    private JList roleList;
    private ListModel rolesModel;
    private ITransaction transaction;

    /**
     * Enables the OK button and decides in commit() whether the transaction is committed or rolled
     * back.
     */
    private boolean changed = false;
    protected boolean editingPassword = false;
    private ComboBox<String> perspectiveCombo;
    /**
     * Combo options built lazily on the first update with a selected role and reused after that,
     * so perspectives added later are not listed.
     */
    private List<String> perspectives;

    public RolesManagerPane(ModelFrame modelFrame, SubxDialog parent) {
        dialog = parent;
        this.modelFrame = modelFrame;
        // All later edits to roles and to the role order fall inside this transaction until
        // commit() or cancel() closes it.
        transaction =
                getDocument().getUndoManager().beginLongTransaction(
                        Messages.getString("RolesManagerPane_TransactionName"));
        rolesModel = new ListModel();
        roleList = new JList(rolesModel);
        roleList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        roleList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // Selecting a row, including the selection made by addRole, makes that role
                // current and refreshes every action against it.
                currentRole = (XRole) roleList.getSelectedValue();
                update();
            }
        });
        roleList.addKeyListener(new KeyAdapter() {
            private int index;

            @Override
            public void keyTyped(KeyEvent e) {
                switch (e.getKeyChar()) {
                // Enter adds a new role with a generated name, and Delete removes the selected
                // role when the document allows it.
                case '\n':
                    addRole();
                    update();
                    break;
                case KeyEvent.VK_DELETE:
                    if (canDelete()) {
                        delete();
                    }
                    update();
                    break;
                }
            }

            @Override
            public void keyPressed(KeyEvent e) {
                // Without Ctrl the key is left to the list, and index -1 keeps keyReleased from
                // changing the selection.
                if ((e.getModifiers() & InputEvent.CTRL_MASK) == 0) {
                    index = -1;
                    return;
                }
                // The selection captured here is restored in keyReleased unless a branch below
                // clears index to -1.
                index = roleList.getSelectedIndex();
                switch (e.getKeyCode()) {
                case KeyEvent.VK_UP:
                    // Row 0 never moves and nothing moves into it: with four roles, Ctrl+Up on row
                    // 2 swaps it with row 1, while on row 1 nothing happens.
                    if (index > 1) {
                        rolesModel.moveUp(index);
                        changed = true;
                        index = -1;
                    }
                    break;
                case KeyEvent.VK_DOWN:
                    // Row 0 is pinned here too, and the row at getLastVisibleIndex cannot move
                    // down.
                    if (index > 0 && index < roleList.getLastVisibleIndex()) {
                        rolesModel.moveDown(index);
                        changed = true;
                        index = -1;
                    }
                    break;
                case KeyEvent.VK_X:
                    if (canCut()) {
                        cut();
                    }
                    index = -1;
                    break;
                case KeyEvent.VK_V:
                    if (canPaste()) {
                        paste();
                    }
                // The VK_V case falls through into default, so every key without its own case also
                // clears index.
                default:
                    index = -1;
                    break;
                case KeyEvent.VK_C:
                    if (canCopy()) {
                        copy();
                    }
                    index = -1;
                }
            }

            @Override
            public void keyReleased(KeyEvent e) {
                // Re-selects the row captured in keyPressed when no move, cut, copy or paste
                // consumed the key.
                if (index != -1) {
                    roleList.setSelectedIndex(index);
                }
            }
        });
        JScrollPane roleListPane = new JScrollPane(roleList);
        JLabel nameLabel = new JLabel(Messages.getString("RolesManagerPane_NameLabel"));
        final JLabel pwdLabel = new JLabel();
        pwdLabel.setMinimumSize(new Dimension(85, 20));
        pwdLabel.setFont(pwdLabel.getFont().deriveFont(Font.ITALIC));
        AbstractWidgetAction<String> sAction = new AbstractWidgetAction<String>(this) {

            @Override
            protected void performAction(IWidget<String> widget) {
                String name = widget.getValue();
                currentRole.setName(name);
                // A rename that matches another role's name sets changed to false, which disables
                // OK until a later edit sets it again.
                changed = noDuplicateNames();
            }

            @Override
            protected void updateAction() {
                // The modeler, user and viewer roles keep their names, and so does any role whose
                // canSetName refuses.
                setEnabled(currentRole != null && currentRole.canSetName() && !isDefaultRole(currentRole));
                setCurrentValue(currentRole != null ? currentRole.getName() : "");
            }
        };
        TextField<String> nameField = new TextField<>(sAction, true);
        addAction(sAction);
        JLabel perspectiveLabel = new JLabel(Messages.getString("RoleDefaultPerspectivesLabel")); //$NON-NLS-1$
        sAction = new AbstractWidgetAction<String>(this) {

            @Override
            protected void performAction(IWidget<String> widget) {
                String val = widget.getValue();
                // None clears the role's default perspective, and any real perspective name is
                // stored; Current is skipped here so that commit() can save the layout under a
                // generated name.
                if (cNoneValue.equals(val)) {
                    currentRole.set(QInternalModelDocument.cRoleDefaultPerspectiveName, null);
                } else if (!cCurrentValue.equals(val)) {
                    currentRole.set(QInternalModelDocument.cRoleDefaultPerspectiveName, val);
                }
                changed = true;
            }

            @Override
            protected void updateAction() {
                if (currentRole == null) {
                    setEnabled(false);
                    return;
                }
                // Options start with the None and Current sentinels, followed by the name of each
                // perspective in the document's perspectives property when it is set.
                if (perspectives == null) {
                    perspectives = CollectionUtilities.createArrayList();
                    perspectives.add(cNoneValue);
                    perspectives.add(cCurrentValue);
                    if (modelFrame.getModelDocument().get(ModelFrame.cPerspectivesProperty) != null) {
                        for (PerspectiveData perspective : modelFrame.getModelDocument().get(
                                ModelFrame.cPerspectivesProperty)) {
                            perspectives.add(perspective.getName());
                        }
                    }
                    setCurrentOptions(perspectives);
                }
                // While Current is picked the combo keeps showing it; otherwise it shows the
                // role's stored perspective, or None when the role has none.
                if (!cCurrentValue.equals(getCurrentValue())) {
                    String current =
                            currentRole != null ? currentRole
                                    .get(QInternalModelDocument.cRoleDefaultPerspectiveName) : cNoneValue;
                    if (current == null) {
                        setCurrentValue(cNoneValue);
                    } else {
                        setCurrentValue(current);
                    }
                }
                setEnabled(true);
            }
        };
        perspectiveCombo = new ComboBox<String>(sAction);
        addAction(sAction);
        sAction = new AbstractWidgetAction<String>(this) {

            // Only refreshes the label saying whether the current role has a password; the action
            // has no widget and performAction does nothing.
            @Override
            protected void updateAction() {
                if (currentRole == null) {
                    pwdLabel.setText("");
                } else {
                    pwdLabel.setText(currentRole.hasPassword() ? Messages
                            .getString("RolesManagerPane_PasswordLabelSet") : Messages
                            .getString("RolesManagerPane_PasswordLabelUnset"));
                }
            }

            @Override
            protected void performAction(IWidget<String> widget) {
            }
        };
        addAction(sAction);
        AbstractWidgetAction<Void> action = new AbstractWidgetAction<Void>(this) {
            @Override
            protected void performAction(IWidget<Void> widget) {
                changePassword();
            }

            @Override
            protected void updateAction() {
                // The button caption depends on whether the selected role already has a password.
                setName(currentRole != null && currentRole.hasPassword() ? Messages
                        .getString("RolesManagerPane_PasswordButtonNameSet") : Messages
                        .getString("RolesManagerPane_PasswordButtonNameUnset"));
                setEnabled(currentRole != null);
            }
        };
        Button<Void> changePwdButton = new Button<Void>(action);
        changePwdButton.setMinimumSize(new Dimension(120, 20));
        addAction(action);
        action = new AbstractWidgetAction<Void>(this) {
            @Override
            protected void init() {
                super.init();
                setName(Messages.getString("RolesManagerPane_ButtonName2"));
            }

            @Override
            protected void performAction(IWidget<Void> widget) {
                addRole();
            }

            @Override
            protected void updateAction() {
                setEnabled(getDocument().canAddRole());
            }
        };
        Button<Void> addButton = new Button<Void>(action);
        addAction(action);
        action = new AbstractWidgetAction<Void>(this) {
            @Override
            protected void init() {
                super.init();
                setName(Messages.getString("RolesManagerPane_ButtonName3"));
            }

            @Override
            protected void performAction(IWidget<Void> widget) {
                removeRole(currentRole);
            }

            @Override
            protected void updateAction() {
                setEnabled(currentRole != null && getDocument().canRemoveRole(currentRole));
            }
        };
        Button<Void> removeButton = new Button<Void>(action);
        addAction(action);
        action = new AbstractWidgetAction<Void>(this) {
            @Override
            protected void init() {
                super.init();
                setName(Messages.getString("RolesManagerPane_DuplicateButtonName"));
            }

            @Override
            protected void performAction(IWidget<Void> widget) {
                duplicateRole(currentRole, getDocument());
            }

            @Override
            protected void updateAction() {
                // Every role except the document's modeler role can be duplicated, even when it
                // cannot be removed.
                setEnabled(currentRole != null && currentRole != getDocument().getModelerRole());
            }
        };
        Button<Void> duplicateButton = new Button<Void>(action);
        addAction(action);
        // Enabled only while changed is true, so a rename that creates a duplicate name leaves OK
        // disabled.
        AbstractWidgetAction<Void> commitAction = new AbstractWidgetAction<Void>(this, "OK") {
            @Override
            protected void init() {
                super.init();
                setName(Messages.getString("RolesManagerPane_ButtonName4"));
            }

            @Override
            protected void performAction(IWidget<Void> widget) {
                commit();
                dialog.setVisible(false);
            }

            @Override
            protected void updateAction() {
                setEnabled(changed);
            }
        };
        addAction(commitAction);
        AbstractWidgetAction<Void> cancelAction = new AbstractWidgetAction<Void>(this, "Cancel") {
            @Override
            public void performAction(IWidget<Void> widget) {
                cancel();
                dialog.setVisible(false);
            }
        };
        MigLayout layout = new MigLayout(MigLayoutConstants.extendContentPaneConstraints("fill"));
        setLayout(layout);
        // The list spans two columns of the first row and grows vertically, and the add, remove
        // and duplicate buttons sit stacked beside it.
        add(roleListPane, "width 200, spanx 2, growx 50, growy, pushy");
        JPanel topRightButtonsPanel = new JPanel(new MigLayout("insets 0, gapy 6"));
        topRightButtonsPanel.add(addButton, "wrap, growy 0");
        topRightButtonsPanel.add(removeButton, "wrap, growy 0");
        topRightButtonsPanel.add(duplicateButton, "wrap, growy 0");
        add(topRightButtonsPanel, "aligny top, wrap");
        add(nameLabel, "");
        // The name field grows with the dialog but its maximum width stays 220 below the full
        // width, and never below 120.
        add(nameField, "growx, wmax max(120, 100% - 220), wrap");
        add(perspectiveLabel, "");
        add(perspectiveCombo, "growx, wmax max(120, 100% - 320), wrap");
        add(pwdLabel, "");
        add(changePwdButton, "wrap");
        AbstractWidgetAction<?>[] okCancelActions = new AbstractWidgetAction<?>[] {commitAction, cancelAction};
        add(new MigButtonPanel.HorizontalButtonPanel(okCancelActions, 0, false, "ok, cancel"),
                "alignx right, aligny bottom, spanx, pushx, growx, pushy 1, gaptop 10");
        ContextMenuFactory.setupContextMenu(roleList, this, this);
        // Gives every action its initial enabled state and caption before any role is selected.
        update();
    }

    /**
     * Compares the current role's name against every other role, by identity, and returns true
     * only when none share it; the modeler, user and viewer roles are included in the check.
     */
    protected boolean noDuplicateNames() {
        for (XRole role : getRoles()) {
            if (role != currentRole && role.getName().equals(currentRole.getName())) {
                return false;
            }
        }
        return true;
    }

    /**
     * True only for the document's modeler, user and viewer roles, compared by identity, which
     * updateAction uses to lock their names.
     */
    protected boolean isDefaultRole(XRole role) {
        if (role == getDocument().getModelerRole() || role == getDocument().getUserRole()
                || role == getDocument().getViewerRole()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reads the document's live list of roles, so the list model and the name check always see the
     * current order and contents.
     */
    protected List<XRole> getRoles() {
        return getDocument().getRoles();
    }

    /**
     * Builds a name from the given root through StringUtilities.nextLegalName, asking the document
     * whether each candidate is a legal role name.
     */
    private String nextLegalRoleName(String root) {
        return StringUtilities.nextLegalName(root, true, new StringUtilities.NameLegalizer() {
            public boolean isLegalName(String candidate) {
                return getDocument().isLegalRoleName(candidate);
            }
        });
    }

    protected void changePassword() {
        SubxDialog dialog =
                SubxDialog.createDialog(this, Messages.getString("RolesManagerPane_PasswordPanelTitle"), true);
        PasswordContentPane panel = new PasswordContentPane();
        panel.setDialog(dialog);
        dialog.setContentPane(panel);
        // A fresh DialogState means the result is OK only when the password pane's OK path sets
        // it; closing or cancelling leaves the password unchanged.
        dialog.setDialogState(new DialogState(null));
        dialog.pack();
        dialog.centerToOwner();
        dialog.setResizable(false);
        dialog.setVisible(true);
        // Read after the modal dialog is hidden, and the value is the plain text from the first
        // field.
        if (dialog.getDialogState().result == ReturnState.State.OK) {
            currentRole.setPassword((String) dialog.getDialogState().value);
            changed = true;
        }
    }

    /**
     * Two-field password entry whose performOKAction accepts the text only when both fields match.
     */
    static class PasswordContentPane extends DialogContentPane {
        private JPasswordField field1 = new JPasswordField();
        private JPasswordField field2 = new JPasswordField();
        private JLabel label1;
        private JLabel label2;

        public PasswordContentPane() {
            super(new MigLayout("insets dialog, gapy 6"));
            // Pressing Enter in either field runs the same check as the OK button.
            ActionListener enterListener = new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    performOKAction();
                }
            };
            field1.addActionListener(enterListener);
            field2.addActionListener(enterListener);
            label1 = new JLabel(Messages.getString("RolesManagerPane_PasswordFieldLabel"));
            label2 = new JLabel(Messages.getString("RolesManagerPane_PasswordConfirmLabel"));
            add(label1, "align label");
            add(field1, "pushx, growx, width 150, wrap");
            add(label2, "align label");
            add(field2, "pushx, growx, width 150, wrap");
            add(createButtonPanel(), "alignx right, aligny bottom, spanx, pushx, growx, pushy 1, gaptop 10");
            field1.requestFocusInWindow();
        }

        @Override
        public void performOKAction() {
            String pWord1 = new String(field1.getPassword());
            // On a mismatch both fields are cleared and focus returns to the first one, leaving
            // the dialog open for another try; two empty fields count as a match and pass an empty
            // string.
            if (!pWord1.equals(new String(field2.getPassword()))) {
                JOptionPane.showMessageDialog(this, Messages.getString("RolesManagerPane_PasswordConfirmationError"),
                        Messages.getString("RolesManagerPane_PasswordConfirmationErrorTitle"),
                        JOptionPane.ERROR_MESSAGE);
                field1.setText("");
                field2.setText("");
                field1.requestFocusInWindow();
                return;
            }
            dialog.getDialogState().value = pWord1;
            dialog.getDialogState().result = ReturnState.State.OK;
            dialog.setVisible(false);
            dialog.dispose();
        }
    }

    /**
     * Appends the role to the document, then selects it and scrolls to it; the selection listener
     * makes it current.
     */
    protected void addRole(XRole role) {
        rolesModel.addRole(role);
        roleList.setSelectedValue(role, true);
        changed = true;
    }

    protected void addRole() {
        // New roles are created in the document's model with a unique name derived from the
        // localised default role name.
        addRole(XRole.cFactory.create(getDocument().getModel(), nextLegalRoleName(Messages
                .getString("RolesManagerPane_DefaultRoleName"))));
    }

    /**
     * Clears currentRole because the removed role can no longer be edited; callers check
     * canRemoveRole first.
     */
    protected void removeRole(XRole role) {
        rolesModel.removeRole(role);
        currentRole = null;
        changed = true;
    }

    /**
     * Clones the role and gives the copy a unique name derived from the source's name; when the
     * role comes from another document, such as a paste, each grant with a non-null target is
     * revoked from the copy.
     */
    protected void duplicateRole(XRole role, QModelDocument document) {
        XRole newRole = role.clone();
        newRole.setName(nextLegalRoleName(role.getName()));
        if (getDocument() != document) {
            for (XGrant<?, ?> grant : role.getGrants()) {
                if (grant.getTarget() != null) {
                    newRole.revoke(grant);
                }
            }
        }
        addRole(newRole);
    }

    private String getDefaultPerspectiveName(String roleName) {
        return Printf.format(Messages.getString("DefaultPerspectiveName"), roleName);
    }

    /**
     * The Current perspective choice is applied only to the role selected when OK is pressed: the
     * frame's layout is saved under a name formatted from that role's name and set as its default,
     * before the transaction is committed.
     */
    protected void commit() {
        if (changed) {
            if (cCurrentValue.equals(perspectiveCombo.getValue())) {
                String defaultName = getDefaultPerspectiveName(currentRole.getName());
                modelFrame.savePerspective(defaultName);
                currentRole.set(QInternalModelDocument.cRoleDefaultPerspectiveName, defaultName);
            }
            transaction.commit();
        } else {
            transaction.rollback();
        }
        // Tells the frame its action context changed, whether the edits were committed or rolled
        // back.
        modelFrame.actionContextChanged();
    }

    protected void cancel() {
        transaction.rollback();
    }

    @Override
    public void update() {
        super.update();
        // Refreshes every row, because renames change role objects in place without firing list
        // events; with no roles the range is 0 to -1.
        rolesModel.updateAll();
    }

    /**
     * Fetched from the frame on every call, so the pane always acts on the frame's current
     * document.
     */
    private QInternalModelDocument getDocument() {
        return modelFrame.getModelDocument();
    }

    @SuppressWarnings("serial")
    private class ListModel extends AbstractListModel {

        @Override
        public Object getElementAt(int index) {
            return getRoles().get(index);
        }

        /**
         * Swaps the role with the one below it in the document, then repaints both rows.
         */
        public void moveDown(int index) {
            getDocument().moveRole(index, index + 1);
            fireContentsChanged(this, index, index + 1);
        }

        public void moveUp(int index) {
            getDocument().moveRole(index, index - 1);
            fireContentsChanged(this, index, index - 1);
        }

        @Override
        public int getSize() {
            return getRoles().size();
        }

        public void addRole(XRole role) {
            // The new row's index is the size before adding, so the event reports the appended
            // last row.
            int index = getRoles().size();
            getDocument().addRole(role);
            fireIntervalAdded(this, index, index);
        }

        public void removeRole(XRole role) {
            // Roles not in the document are ignored, so no removal event fires for them.
            int index = getRoles().indexOf(role);
            if (index >= 0) {
                getDocument().removeRole(role);
                fireIntervalRemoved(this, index, index);
            }
        }

        public void updateAll() {
            fireContentsChanged(this, 0, getSize() - 1);
        }

    }

    public boolean canCopy() {
        if (currentRole != null) {
            return true;
        }
        return false;
    }

    public boolean canCut() {
        // Cut needs both a selected role and the document's consent to remove it.
        if (canCopy() && canDelete()) {
            return true;
        }
        return false;
    }

    public boolean canDelete() {
        if (currentRole != null && getDocument().canRemoveRole(currentRole)) {
            return true;
        }
        return false;
    }

    public boolean canPaste() {
        // Needs a document that accepts new roles and a document and role pair already posted
        // under cCopyKey.
        if (getDocument() != null && getDocument().canAddRole() && ApplicationClipboard.instance().get(cCopyKey) != null) {
            return true;
        }
        return false;
    }

    public boolean canSelectAll() {
        return false;
    }

    public boolean canSelectNone() {
        return true;
    }

    public void copy() {
        // Posts only to the in-application clipboard; writeToSystemClipboard is empty, so nothing
        // reaches the system clipboard.
        new ApplicationClipboardOwner() {

            @Override
            public void lostOwnership(Clipboard clipboard, Transferable contents) {
                ApplicationClipboard.instance().lostOwnership(this);
            }

            public void writeToApplicationClipboard() {
                // Stores the source document with the role so paste() can tell whether the role
                // came from another document.
                ApplicationClipboard.instance().post(cCopyKey, new DocAndRole(getDocument(), currentRole), this);
            }

            public void writeToSystemClipboard() {
            }
        }.writeToApplicationClipboard();
    }

    /**
     * Clipboard payload pairing a role with the document it was copied from.
     */
    private static class DocAndRole {
        public QModelDocument doc;
        public XRole role;

        public DocAndRole(QModelDocument doc, XRole role) {
            this.doc = doc;
            this.role = role;
        }

    }

    public void cut() {
        // Posts the role before removing it, so a later paste can still duplicate the removed
        // role.
        copy();
        delete();
    }

    /**
     * Removes without checking canRemoveRole; the key handler and the cut path check first.
     */
    public void delete() {
        removeRole(currentRole);
    }

    public void paste() {
        DocAndRole dar = ApplicationClipboard.instance().get(cCopyKey);
        // Pastes by duplicating, so the pasted role always gets a fresh legal name and target
        // grants are dropped for roles from another document.
        duplicateRole(dar.role, dar.doc);
    }

    public void selectAll() {
    }

    public void selectNone() {
        // Clears the current role only; the list's own selection is left as it is.
        currentRole = null;
    }

    public void didGainCurrent(IActionContextParent parent) {
    }

    public void willLoseCurrent(IActionContextParent parent) {
    }

    /**
     * Listeners are never registered, and both methods report that with false.
     */
    public boolean addListener(IListener listener) {
        return false;
    }

    public boolean removeListener(IListener listener) {
        return false;
    }

    /**
     * Combines the interfaces of the selected role, when there is one, with those of the pane
     * itself.
     */
    public Set<Class<?>> getAllInterfaces() {
        Set<Class<?>> set = CollectionUtilities.createHashSet();
        if (currentRole != null) {
            set.addAll(AdaptableUtilities.defaultGetAllInterfaces(currentRole));
        }
        set.addAll(AdaptableUtilities.defaultGetAllInterfaces(this));
        return set;
    }

    public <T> T getInterface(Class<T> clazz) {
        // The pane's own interfaces win, and the selected role is consulted only when the pane
        // offers none for the class.
        T ret = AdaptableUtilities.defaultGetInterface(this, clazz);
        if (ret == null && currentRole != null) {
            ret = AdaptableUtilities.defaultGetInterface(currentRole, clazz);
        }
        return ret;
    }

    /**
     * Returns null, so callers get no separate transaction while this context is current.
     */
    public ITransaction beginLongTransaction(String name) {
        return null;
    }

    /**
     * Runs the operation at once and ignores the name, so its changes land in the pane's open
     * transaction.
     */
    public <T> T perform(String name, IOperation<T> operation) {
        return operation.perform();
    }

    public boolean isContextDisabled() {
        // Disabled when there is no frame or when the frame's own context is disabled.
        if (modelFrame == null || modelFrame.isContextDisabled()) {
            return true;
        }
        return false;
    }

    public Component getComponent() {
        return roleList;
    }

    /**
     * Menu type name that getDefaultConfiguration passes to the MenuManager to look up the context
     * menu configuration.
     */
    public String getContextMenuType() {
        return "General Edit";
    }

    public MenuConfiguration getDefaultConfiguration() {
        return MenuManager.instance().getConfiguration(getContextMenuType());
    }

}
