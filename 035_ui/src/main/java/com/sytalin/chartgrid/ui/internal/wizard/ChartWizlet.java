package com.sytalin.chartgrid.ui.internal.wizard;

import com.sytalin.chartgrid.core.iapi.QInternalChartGridView;
import com.dornelix.general.ui.api.wizard.XWizard;
import com.dornelix.general.ui.iapi.wizard.SimpleWizlet;

/**
 * Entry point UI for the visualization wizard. Holds the view being
 * configured as the wizard state.
 */
public class ChartWizlet extends SimpleWizlet {
    protected QInternalChartGridView state;

    /**
     * Create a new wizlet for the visualization wizard
     * @param wizard - wizard reference
     * @param view - the view object being configured
     */
    public ChartWizlet(XWizard wizard, QInternalChartGridView view) {
        super(wizard);
        // The state is set before the initial pane is built, so the pane can read the view from
        // this wizlet.
        setState(view);
        setInitialPane(new InitialChartWizardPane(this));
    }

    /**
     * @see com.dornelix.general.ui.iapi.wizard.Wizlet#setState(java.lang.Object)
     */
    @Override
    public void setState(Object state) {
        // Any state other than a QInternalChartGridView throws ClassCastException. Null is stored
        // as is.
        this.state = (QInternalChartGridView) state;
    }

    @Override
    public QInternalChartGridView getState() {
        return state;
    }
}
