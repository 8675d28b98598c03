/*
 * Dialog that creates a role in the frame's model document, with a name, an optional password, an
 * optional copy of another role's grants, and a default perspective. showCreatePane builds it for
 * a ModelFrame and runs it over the frame's window. The constructor fills the role list, proposes
 * an unused default name and lists perspectives after two italic sentinel entries for "none" and
 * "current view". canPerformOKAction allows OK only when the document accepts new roles and the
 * typed name is legal. performOKAction builds the role, sets its properties and then adds it to
 * the document.
 */
package com.sytalin.ui.internal.general;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.core.iapi.QInternalModelDocument;
import com.sytalin.core.iapi.general.PerspectiveData;
import com.dornelix.general.core.api.ReturnState;
import com.dornelix.general.core.api.role.XGrant;
import com.dornelix.general.core.api.role.XRole;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.util.StringUtilities;
import com.dornelix.general.ui.api.widgets.DialogState;
import com.dornelix.general.ui.iapi.MigLayoutConstants;
import com.dornelix.general.ui.iapi.dialogs.OKCancelDialog;
import com.dornelix.general.ui.iapi.dialogs.SubxDialog;
import com.dornelix.general.ui.iapi.swing.SubxComboBox;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

import net.miginfocom.swing.MigLayout;

/**
 * UI Dialog for Role creation. If a model is present, assumes model's roles must be unique
 */
public class CreateRolePane extends OKCancelDialog {

    /**
     * The two sentinels are told apart from real perspective names by string equality in
     * performOKAction.
     */
    private static final String cNoneValue =
        new StringBuilder().append("<html><i>").append(Messages.getString("NoRoleDefaultperspectiveLabel")).append("</i></html>").toString(); //$NON-NLS-1$ //$NON-NLS-2$
    private static final String cCurrentValue =
        new StringBuilder().append("<html><i>").append(Messages.getString("SaveCurrentRoleAsDefaultPerspectiveLabel")).append("</i></html>").toString(); //$NON-NLS-1$ //$NON-NLS-2$
    
    /**
     * Open a new role creation dialog.
     */
    public static void showCreatePane(ModelFrame modelFrame) {
        CreateRolePane createRolePane = new CreateRolePane(modelFrame);
        createRolePane.run(modelFrame.getFrame());
    }

    protected ModelFrame modelFrame;
    protected JTextField nameField;
    /**
     * Stays null unless the password dialog ends with OK.
     */
    protected String password;
    protected JComboBox rolesBox;
    protected JCheckBox copyBox;
    protected SubxComboBox perspectiveBox;
    protected JLabel pwordLabel;

    public CreateRolePane(ModelFrame modelFrame) {
        super(Messages.getString("CreateRolePane_PanelTitle")); //$NON-NLS-1$
        this.modelFrame = modelFrame;

        // Requires a document with at least one role, since setSelectedIndex(0) on an empty combo
        // model throws.
        rolesBox.setModel(new DefaultComboBoxModel<Object>(getDocument().getRoles().toArray()));
        rolesBox.setSelectedIndex(0);
        nameField.setText(nextLegalRoleName());
        nameField.selectAll();
        copyBox.setSelected(true);

        Vector<String> perspectives = new Vector<String>();
        perspectives.add(cNoneValue);
        perspectives.add(cCurrentValue);
        // The property may be absent; the double cast through a raw List is needed because get
        // returns an untyped value.
        if (getDocument().get(ModelFrame.cPerspectivesProperty) != null) {
            for (PerspectiveData perspective : (List<PerspectiveData>) (List) getDocument().get(ModelFrame.cPerspectivesProperty)) {
                perspectives.add(perspective.getName());
            }
        }
        perspectiveBox.setModel(new DefaultComboBoxModel<String>(perspectives));
        // Defaults to saving the current view as the role's perspective when the frame can save one.
        perspectiveBox.getModel().setSelectedItem(modelFrame.canSavePerspective() ? cCurrentValue : cNoneValue);
        perspectiveBox.setEnabled(modelFrame.canSavePerspective());
    }

    protected QModelDocument getDocument() {
        return modelFrame == null ? null : modelFrame.getModelDocument();
    }

    /**
     * Return the next default role name that is legal in the document.
     */
    private String nextLegalRoleName() {
        // Candidates derived from the localized default name are checked against the document's
        // role-name rules until one is legal.
        return StringUtilities.nextLegalName(Messages.getString("CreateRolePane_DefaultRoleName"), true, new StringUtilities.NameLegalizer() { //$NON-NLS-1$
            public boolean isLegalName(String candidate) {
                return getDocument().isLegalRoleName(candidate);
            }
        });
    }

    @Override
    public void performOKAction() {
        XRole role = XRole.cFactory.create(getDocument().getModel(), nameField.getText());
        // Grants are copied from the selected role only while the copy box is checked.
        if (copyBox.isSelected()) {
            for (XGrant<?, ?> grant : ((XRole)rolesBox.getSelectedItem()).getGrants()) {
                role.grant(grant);
            }
        }

        // An empty string returned by the password dialog is still set, since only null is
        // skipped.
        if (password != null) {
            role.setPassword(password);
        }

        // Three cases: the "none" sentinel stores nothing; the "current" sentinel first saves the
        // current view under a name formatted with the role name; any other entry stores that
        // existing perspective's name.
        String perspective = (String)perspectiveBox.getSelectedItem();
        if (!cNoneValue.equals(perspective)) {
            if (cCurrentValue.equals(perspective)) {
                perspective = Printf.format(Messages.getString("DefaultPerspectiveName"), new Object[]{role.getName()});//$NON-NLS-1$ 
                modelFrame.savePerspective(perspective);
            }
            role.set(QInternalModelDocument.cRoleDefaultPerspectiveName, perspective);
        }

        // The role is added only after all its grants and properties are set, and the base OK
        // handling runs last.
        getDocument().addRole(role);

        super.performOKAction();
    }

    public boolean canPerformOKAction() {
        // Every call queries the document again, so the result follows each edit of the name.
        if (getDocument() != null && getDocument().canAddRole() && getDocument().isLegalRoleName(nameField.getText())) {
            return true;
        }
        return false;
    }
    
    protected JComponent createBody() {
        JPanel panel = new JPanel();
        panel.setLayout(new MigLayout(MigLayoutConstants.extendZeroInsetConstraints("wrap 1"))); //$NON-NLS-1$

        JLabel nameLabel = new JLabel(Messages.getString("CreateRolePane_NameLabel")); //$NON-NLS-1$
        panel.add(nameLabel, "split 2"); //$NON-NLS-1$
        panel.add(nameField = new JTextField(), "growx"); //$NON-NLS-1$
        // Fires on every edit and cursor move, calling update so the dialog state follows the
        // typed name.
        nameField.addCaretListener(new CaretListener() {
            public void caretUpdate(CaretEvent e) {
                update();
            }
        });
        
        JButton pwordButton = new JButton(Messages.getString("CreateRolePane_PasswordButton")); //$NON-NLS-1$
        pwordButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setPassword();
            }
        });

        panel.add(pwordLabel = new JLabel(Messages.getString("CreateRolePane_NoPasswordSetLabel")), "gapright, split 2"); //$NON-NLS-1$ //$NON-NLS-2$
        pwordLabel.setMinimumSize(new Dimension(85, 20));
        pwordLabel.setFont(pwordLabel.getFont().deriveFont(Font.ITALIC));
        panel.add(pwordButton);

        panel.add(copyBox = new JCheckBox(Messages.getString("CreateRolePane_CopyPermissionsCheckbox"))); //$NON-NLS-1$
        final JLabel roleLabel = new JLabel(Messages.getString("CreateRolePane_ChooseRoleLabel")); //$NON-NLS-1$
        panel.add(roleLabel, "gapleft 10:20:20, split 2"); //$NON-NLS-1$
        panel.add(rolesBox = new JComboBox(), "wmax 150"); //$NON-NLS-1$
        // setSelected in the constructor fires no action event, so the role chooser keeps its
        // default enabled state until the box is clicked.
        copyBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                roleLabel.setEnabled(copyBox.isSelected());
                rolesBox.setEnabled(copyBox.isSelected());
            }
        });
        
        panel.add(new JLabel(Messages.getString("RoleDefaultPerspectivesLabel"))); //$NON-NLS-1$
        panel.add(perspectiveBox = new SubxComboBox(), "gapleft 10:20:20, width :160:175");
        
        return panel;
    }

    public void configureDialog(JDialog dialog) {
        super.configureDialog(dialog);
        // The dialog has a fixed size, packed to its preferred layout.
        dialog.setResizable(false);
        dialog.pack();
    }

    protected void setPassword() {
        final SubxDialog dialog = SubxDialog.createDialog(this, Messages.getString("CreateRolePane_SetPasswordTitle"), true); //$NON-NLS-1$
        RolesManagerPane.PasswordContentPane panel = new RolesManagerPane.PasswordContentPane();
        panel.setDialog(dialog);
        dialog.setContentPane(panel);
        dialog.setDialogState(new DialogState(null));
        dialog.pack();
        dialog.centerToOwner();
        dialog.setResizable(false);
        dialog.setVisible(true);

        // Only OK changes the password; a null or empty result shows the "no password" label, so
        // an empty string set here still reads as no password.
        if (dialog.getDialogState().result == ReturnState.State.OK) {
            password = (String)dialog.getDialogState().value;
            if (password != null)
                pwordLabel.setText(Messages.getString("CreateRolePane_PasswordSetLabel")); //$NON-NLS-1$
            if (password == null || password.equals("")) //$NON-NLS-1$
                pwordLabel.setText(Messages.getString("CreateRolePane_NoPasswordSetLabel")); //$NON-NLS-1$
        }
    }

}
