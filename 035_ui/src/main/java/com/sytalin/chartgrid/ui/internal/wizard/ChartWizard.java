package com.sytalin.chartgrid.ui.internal.wizard;

import com.sytalin.chartgrid.core.iapi.QInternalChartGridView;
import com.sytalin.ui.iapi.SytalinWizard;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.ui.api.wizard.XWizard;
import com.dornelix.general.ui.iapi.wizard.Wizard;

import java.awt.Frame;

/**
 * Entry point for the Chart/visualization wizard. Sets up and executes wizard
 */
public class ChartWizard {
    
    /**
     * Run through and apply a whole wizard.
     * @param owner - window span used for dialogs
     * @param name - application name
     * @param view - the view object being configured
     * @return the result of running the wizard
     */
    public static int runChartWizard(Frame owner,  String name, QInternalChartGridView view) {
        // Must build an XWizard, because the next line casts it to one.
        Wizard wizard = new SytalinWizard(Printf.format("Data Visualization Wizard", new Object[]{name}));
        ChartWizlet initialWizlet = new ChartWizlet((XWizard) wizard, view);
        wizard.setInitialWizlet(initialWizlet);
        // Returns the wizard's run result unchanged.
        return wizard.run(owner);
    }

}
