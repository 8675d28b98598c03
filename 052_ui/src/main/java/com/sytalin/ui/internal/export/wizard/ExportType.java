package com.sytalin.ui.internal.export.wizard;

import com.sytalin.core.iapi.file.ExportProperties;
import com.sytalin.ui.internal.general.ModelFrame;
import com.dornelix.general.ui.api.wizard.IWizardContext;
import com.dornelix.general.ui.api.wizard.WizardPane;

/**
 * ExportType defines interface for Sytalin export types.
 *
 * ExportType is essentially an object version of the strategy pattern
 * for 3 different types of exports: CSV, Excel, and HTML. It has the
 * logic for creating setup panes and export properties.
 */

public interface ExportType {

    /**
     * This name is the key in ExportTypeFactory. A type registered under an existing name replaces
     * the earlier one.
     */
    public String getName();
    /**
     * Returns the first pane of the sequence. The professional flag may change which panes are
     * reachable.
     */
    public WizardPane generateWizardSequence(IWizardContext context,
    		boolean professionalVersion);

    public ExportProperties createProperties(ModelFrame frame);
    /**
     * True when the given properties belong to this type.
     */
    public boolean isPropertyType(ExportProperties properties);
}
