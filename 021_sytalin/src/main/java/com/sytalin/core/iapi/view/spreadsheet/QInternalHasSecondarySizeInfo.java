/*
 * Adds to the secondary-size-info contract a check on whether the descriptor format may be set and
 * a notice that a level changed.
 */
package com.sytalin.core.iapi.view.spreadsheet;

import com.sytalin.core.api.grid.format.QHasSecondarySizeInfo;

public interface QInternalHasSecondarySizeInfo extends QHasSecondarySizeInfo
    {
    boolean canSetDescriptorFormat();
    void notifyLevelChanged();

    }
