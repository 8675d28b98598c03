/*
 * Authentication context that asks for credentials and retry decisions through dialogs owned by
 * whichever window is active at the time.
 */
package com.dornelix.general.data.ui.iapi;

import com.dornelix.general.data.core.api.auth.AuthInfo;
import com.dornelix.general.data.core.api.auth.IAuthInfoContext;

import java.awt.KeyboardFocusManager;
import java.awt.Window;

public class AuthInfoContext implements IAuthInfoContext
{
    protected Window getActiveWindow()
    {
        // May be null when no window of this application is active, in which case the dialogs have
        // no owner.
        return KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
    }

    public AuthInfo getAuthenticationInfo(String resourceTitle, AuthInfo defaultInfo)

    {
        // A new dialog is built on each request, so no field values carry over between prompts.
        AuthInfoDialog dialog = new AuthInfoDialog(getActiveWindow());
        return dialog.getAuthenticationInfo(resourceTitle, defaultInfo);
    }
    
    public boolean shouldRetry(String resourceTitle, String message)
    {
        return AuthInfoDialog.showShouldRetryDialog(getActiveWindow(), resourceTitle, message);
    }
}
