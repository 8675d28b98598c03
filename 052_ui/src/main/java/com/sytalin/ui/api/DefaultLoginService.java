/*
 * Builds a login dialog for a model document, with an optional preselected role, and returns the
 * session the login pane reports. The dialog gets the application icon and the pane as its
 * content, and the pane is handed a reference to the dialog.
 */
package com.sytalin.ui.api;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.ui.internal.Branding;
import com.sytalin.ui.internal.general.LoginPane;
import com.sytalin.ui.internal.general.Messages;
import com.dornelix.general.core.api.role.XRole;
import com.dornelix.general.core.api.role.XSession;
import com.dornelix.general.ui.iapi.UIUtilities;
import com.dornelix.general.ui.iapi.dialogs.SubxDialog;

import java.util.Optional;

import javax.swing.JFrame;

public class DefaultLoginService implements IRoleAuthenticationService
{

    @Override
    public XSession showLoginDialog(JFrame activeWindow, QModelDocument document, Optional<XRole> defaultRole)
    {
        SubxDialog dialog = SubxDialog.createDialog(activeWindow, Messages.getString("LoginPane.LoginDialogTitle"),
                true);
        dialog.setIconImage(Branding.cApplicationIcon);
        LoginPane contentPane = new LoginPane(document, defaultRole);
        contentPane.setDialog(dialog);
        dialog.setContentPane(contentPane);
        // Packed before centring so that centring uses the final size; a null active window is
        // passed on as an empty Optional.
        dialog.pack();
        UIUtilities.center(dialog, Optional.ofNullable(activeWindow));
        dialog.setVisible(true);
        return contentPane.getSession();
    }
}
