/*
 * Credential prompt that lays out a resource title, a user name, a password and a save box above a
 * button panel, and also serves as an authentication context. getAuthenticationInfo fills the
 * fields, shows this pane in a titled dialog on the event dispatch thread, and builds an AuthInfo
 * from the fields only if OK was chosen. The ok flag, set by the OK and cancel actions, is the
 * state that links the dialog's buttons to the caller's result. shouldRetry and the static helper
 * ask a yes/no question in a confirm dialog.
 */
package com.dornelix.general.data.ui.iapi;

import com.dornelix.general.core.api.adaptable.AdaptableUtilities;
import com.dornelix.general.core.api.adaptable.IAdaptable;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.data.core.api.auth.AuthInfo;
import com.dornelix.general.data.core.api.auth.IAuthInfoContext;
import com.dornelix.general.ui.iapi.UIUtilities;
import com.dornelix.general.ui.iapi.dialogs.DialogContentPane;
import com.dornelix.general.ui.iapi.dialogs.SubxDialog;
import com.dornelix.general.ui.iapi.layout.SubxLayoutConstants;
import com.dornelix.general.ui.iapi.progress.ProgressPanel;
import com.dornelix.general.ui.iapi.widgets.Label;

import java.awt.Component;
import java.util.Set;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

public class AuthInfoDialog extends DialogContentPane implements IAdaptable, IAuthInfoContext,
    SubxLayoutConstants
{

    /**
     * Owner of the dialogs. It is replaced by a component found through ProgressPanel, and that
     * replacement stays for later prompts.
     */
    Component     parent;

    JTextField    userField;
    JPasswordField passwordField;
    JCheckBox     saveBox;
    JTextArea     area;

    /**
     * True only after the OK action and reset by cancel. It is read once the dialog runnable has
     * returned.
     */
    boolean       ok = false;

    public AuthInfoDialog(Component parent)
    {
        super(new MigLayout("insets dialog, gapy 6"));

        this.parent = parent;
        add(new Label(Messages.getString("DataLinkAuthInfoDialog0")), "gaptop 2, aligny top"); //$NON-NLS-1$
        area = UIUtilities.createNonInteractiveTextArea(this);
        add(area, "growx, growy, pushx, wrap");
        add(new Label(Messages.getString("DataLinkAuthInfoDialog3"))); //$NON-NLS-1$
        userField = new JTextField(20);
        add(userField, "growx,pushx,wrap");
        add(new Label(Messages.getString("DataLinkAuthInfoDialog7"))); //$NON-NLS-1$
        passwordField = new JPasswordField(20);
        add(passwordField, "growx,pushx,wrap");
        saveBox = new JCheckBox(Messages.getString("DataLinkAuthInfoDialog11")); //$NON-NLS-1$
        saveBox.setBorder(null);
        add(saveBox, "skip,wrap");

        add(createButtonPanel(), "alignx right, aligny bottom, spanx, pushx, growx, pushy 1, gaptop 10");
    }

    public void performOKAction()
    {
        ok = true;
        super.performOKAction();
    }

    public void performCancelAction()
    {
        ok = false;
        super.performCancelAction();
    }

    public AuthInfo getAuthenticationInfo(final String resourceTitle, final AuthInfo defaultInfo)
    {
        Runnable r = new Runnable() {

            @SuppressWarnings("synthetic-access")
            public void run()
            {
                // The fields are reset on every call, so the same instance can be shown again
                // without the previous answer.
                if (defaultInfo != null)
                {
                    userField.setText(defaultInfo.getUsername());
                    passwordField.setText(defaultInfo.getPassword());
                    saveBox.setSelected(defaultInfo.getSave());
                    // Selecting the prefilled user name lets typing replace it.
                    userField.selectAll();
                }
                else
                {
                    userField.setText(null);
                    passwordField.setText(null);
                    saveBox.setSelected(false);
                }

                area.setText(resourceTitle);
                update();

                if (parent != null)
                {
                    // When ProgressPanel.getComponent finds a component for the parent, the dialog
                    // is owned by that component instead.
                    Component pp = ProgressPanel.getComponent(parent);
                    if (pp != null)
                    {
                        parent = pp;
                    }
                }

                SubxDialog dialog = SubxDialog.createDialog(parent, Messages.getString("DataLinkAuthInfoDialog53"), true); //$NON-NLS-1$
                dialog.setContentPane(AuthInfoDialog.this);
                configureDialog(dialog);

                SubxDialog.centerToOwner(dialog);
                dialog.setVisible(true);
            }
        };

        // Swing components must be touched on the event dispatch thread. From another thread the
        // caller waits in invokeAndWait until the runnable finishes, and any failure there is
        // rethrown unchecked.
        if (SwingUtilities.isEventDispatchThread())
        {
            r.run();
        }
        else
        {
            try
            {
                SwingUtilities.invokeAndWait(r);
            }
            catch (Exception e)
            {
                throw new RuntimeException(e);
            }
        }

        // Without the OK action the result is null. Otherwise the password's characters are turned
        // into a String.
        return ok ? new AuthInfo(
        // User and password
            userField.getText(), new String(passwordField.getPassword()),
            // Save credentials?
            saveBox.isSelected())
            : null;
    }

    public boolean shouldRetry(String resourceTitle, String message)
    {
        // Uses the stored parent, which may already be the ProgressPanel component found by an
        // earlier prompt.
        return showShouldRetryDialog(parent, resourceTitle, message);
    }

    public static boolean showShouldRetryDialog(Component parent, String resourceTitle, String message)
    {
        // Returns true only for the Yes button. No, or closing the dialog, gives false.
        if (JOptionPane.showConfirmDialog(parent, Printf.format(
                Messages.getString("DataLinkAuthInfoDialog54"), resourceTitle, message), //$NON-NLS-1$
                Messages.getString("DataLinkAuthInfoDialog57"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) //$NON-NLS-1$ 
        {
            return true;
        }
        return false;
    }

    public Set<Class<?>> getAllInterfaces()
    {
        return AdaptableUtilities.defaultGetAllInterfaces(this);
    }

    @SuppressWarnings("unchecked")
    public <T> T getInterface(Class<T> clazz)
    {
        return AdaptableUtilities.defaultGetInterface(this, clazz);
    }
}
