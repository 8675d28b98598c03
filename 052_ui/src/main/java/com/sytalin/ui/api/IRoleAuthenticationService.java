/*
 * Declares a login service that shows a dialog for a document, with an optional default role, and
 * returns the resulting session.
 */
package com.sytalin.ui.api;

import com.sytalin.core.api.QModelDocument;
import com.dornelix.general.core.api.role.XRole;
import com.dornelix.general.core.api.role.XSession;

import java.util.Optional;

import javax.swing.JFrame;

public interface IRoleAuthenticationService
{
    XSession showLoginDialog(JFrame activeWindow, QModelDocument document, Optional<XRole> defaultRole);
}
