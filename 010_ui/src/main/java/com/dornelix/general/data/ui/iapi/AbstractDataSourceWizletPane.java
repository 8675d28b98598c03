/*
 * Adds help-area layout to the base data-source pane, for subclasses that use SubxLayout.
 */
package com.dornelix.general.data.ui.iapi;

import com.dornelix.general.data.ui.api.DataSourceWizletPane;
import com.dornelix.general.ui.iapi.layout.SubxLayout;
import com.dornelix.general.ui.iapi.layout.SubxLayoutConstants;

/**
 * Its help area is named sHelpArea of SubxLayoutConstants ("helpArea").
 */
public class AbstractDataSourceWizletPane extends DataSourceWizletPane implements SubxLayoutConstants
{
    /**
     * Pins the help area's left, right and top edges to the container and leaves its bottom free.
     * Subclasses can then attach the next component beneath it.
     */
    protected void layoutHelpArea(SubxLayout layout)
    {
        layout.addConstraint(sHelpArea, SubxLayoutConstants.cLeft, "_container", SubxLayoutConstants.cLeft);
        layout.addConstraint(sHelpArea, SubxLayoutConstants.cRight, "_container", SubxLayoutConstants.cRight);
        layout.addConstraint(sHelpArea, SubxLayoutConstants.cTop, "_container", SubxLayoutConstants.cTop);
    }
}
