/*
 * Offers a chart-templates action that is enabled only when a model frame exists and the active
 * chart selection is empty. When run, it resolves the chart grid behind that selection and opens
 * the templates dialog with a default template applier. It runs synchronously and outside the
 * framework transaction, leaving any model change to the dialog.
 */
package com.sytalin.chartgrid.ui.internal.actions;

import com.sytalin.chart.core.iapi.QChartSelection;
import com.sytalin.chart.ui.internal.ChartUISelection;
import com.sytalin.chartgrid.core.iapi.QInternalChartGrid;
import com.sytalin.chartgrid.ui.iapi.charttemplate.ChartTemplatesDialog;
import com.sytalin.chartgrid.ui.iapi.charttemplate.DefaultChartTemplateApplier;
import com.sytalin.chartgrid.ui.internal.ChartGridComponent;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.sytalin.ui.api.general.QActionUtils;
import com.dornelix.general.ui.api.actions.AbstractContextAction;
import com.dornelix.general.ui.api.actions.XActionEvent;
import com.dornelix.general.ui.api.actions.context.IActionContext;

/**
 * Opens the chart templates dialog for the chart grid of the current chart selection.
 */
public class ApplyChartTemplates extends AbstractContextAction {
    @Override
    public void performAction(final IActionContext context, final XActionEvent event) {

        ChartUISelection activeSel = context.getInterface(ChartUISelection.class);
        // Both casts assume the selection's component is a chart grid component holding the
        // internal chart grid type.
        ChartGridComponent gridComp = (ChartGridComponent) activeSel.getComponent();
        QInternalChartGrid grid = (QInternalChartGrid) gridComp.getChartGrid();

        ChartTemplatesDialog.showChartTemplatesDialog(context, grid , new DefaultChartTemplateApplier(), false);
    }

    @Override
    protected boolean isEnabled(final IActionContext context) {
        ChartUISelection activeSel = context.getInterface(ChartUISelection.class);
        QModelDocumentFrame frame = QActionUtils.cInstance.getModelFrame(context);
        // A missing model frame or a missing chart selection disables the action.
        if (frame != null && activeSel != null) {
            // Only an empty chart selection enables the action; any other selection type disables
            // it.
            if (activeSel.getTarget().getType() == QChartSelection.SelectionType.cEmptySelection) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean runInTransaction() {
        return false;
    }

    @Override
    public boolean runSynchronously() {
        return true;
    }
}
