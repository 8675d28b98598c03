/*
 * Declares the callbacks a category format's owner receives when that format, its secondary size
 * or its descriptors change.
 */
package com.sytalin.core.internal.view.spreadsheet;

import com.sytalin.core.api.grid.format.QCategoryFormat;
import com.dornelix.general.core.iapi.property.IFormatOwner;

public interface QCategoryFormatOwner extends IFormatOwner
{
    public void notifyCategoryFormatChanged(QCategoryFormat categoryFormat);
    public void notifySecondarySizeChanged(QCategoryFormat categoryFormat);
    public void notifyDescriptorsChanged(QCategoryFormat categoryFormat);
}
