/*
 * Opens the shared chart template dialog in import mode; the export action makes the same call
 * with false instead of true. The action runs synchronously and outside a transaction.
 */
package com.sytalin.chartgrid.ui.internal.actions;

import com.sytalin.chart.core.iapi.QChartSelection;
import com.sytalin.chartgrid.ui.iapi.charttemplate.ImportExportDialog;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.dornelix.general.ui.api.actions.AbstractContextAction;
import com.dornelix.general.ui.api.actions.XActionEvent;
import com.dornelix.general.ui.api.actions.context.IActionContext;

public class ImportChartTemplates extends AbstractContextAction {

    @Override
    public void performAction(IActionContext context, XActionEvent event) {
        ImportExportDialog.showImportExportDialog(context, true);
    }

    @Override
    public boolean runInTransaction() {
        return false;
    }

    @Override
    public boolean runSynchronously() {
        return true;
    }

    @Override
    protected boolean isEnabled(IActionContext context) {
        QModelDocumentFrame frame = context.getInterface(QModelDocumentFrame.class);
        QChartSelection chartSelection = context.getInterface(QChartSelection.class);

        // Enabled when the context offers a model document frame, or, failing that, when a chart
        // selection of the empty type is present; a null selection fails the second test.
        if (frame != null
                || (chartSelection != null && chartSelection.getType() == QChartSelection.SelectionType.cEmptySelection)) return true;
        return false;
    }

}
