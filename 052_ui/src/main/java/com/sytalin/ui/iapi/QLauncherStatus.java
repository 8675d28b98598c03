package com.sytalin.ui.iapi;

import com.sytalin.ui.internal.LauncherStatus;

/**
 * Keeps global information
 */
public interface QLauncherStatus {
    /**
     * Shared instance, fetched once when this interface is initialized.
     */
    public static final QLauncherStatus cInstance = LauncherStatus.instance();

    /**
     * @return true if Sytalin is launched
     */
    public boolean isSytalinLaunched();
}
