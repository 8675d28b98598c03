/*
 * Entry point for update checks: getInstance delegates to whatever manager UpdateFactory currently
 * holds, so a replacement manager installed there is picked up.
 */
package com.sytalin.ui.iapi.update;

public interface QUpdateManager {
    static QUpdateManager getInstance() {
        return UpdateFactory.getUpdateFactory().getUpdateManager();
    }
    /// Normal end-user functions
    void checkForUpdates(SytalinUpdateContext activeWindow);
    /// Init Functions
    void performUpdateCheck(SytalinUpdateContext activeWindow, boolean doModal);
    boolean canPerformUpdate();
    /// Init-time Configuration Functions
    QUpdatePreferences getUpdatePreferences();
}
