/*
 * Shows the property inspector tool pane and expands its legend item section when a series is
 * selected. It is enabled only when the context yields both a model frame and a chart selection of
 * series type, and it runs synchronously outside a transaction.
 */
package com.sytalin.chartgrid.ui.internal.actions;

import com.sytalin.chart.core.iapi.QChartSelection;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.sytalin.ui.api.general.QActionUtils;
import com.sytalin.ui.iapi.QInternalModelDocumentFrame;
import com.dornelix.general.ui.api.actions.AbstractContextAction;
import com.dornelix.general.ui.api.actions.XActionEvent;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.api.property.XPropertyInspectorWidget;

import javax.swing.SwingUtilities;

public class FormatSeriesAction extends AbstractContextAction {

    @Override
    public void performAction(IActionContext context, XActionEvent event) {
        QInternalModelDocumentFrame frame = (QInternalModelDocumentFrame)QActionUtils.cInstance.getModelFrame(context);
        // The enable check already requires a frame, but this path also guards against a missing
        // one and then does nothing.
        if (frame != null) {
            frame.setToolPaneShowing(true, "property-inspector");
            // The same pane id string is used both to show the pane and to fetch it.
            final XPropertyInspectorWidget formatToolbox = (XPropertyInspectorWidget)frame.getToolPane("property-inspector", true).getContentPane();
            // Expansion is queued on the Swing event thread, so it runs after events already
            // pending from showing the pane.
            SwingUtilities.invokeLater(new Runnable() {

                @Override
                public void run() {
                    formatToolbox.setExpanded("Legend Item", true);
                }
            });
        }
    }

    @Override
    protected boolean isEnabled(IActionContext context) {
        QModelDocumentFrame modelFrame = QActionUtils.cInstance.getModelFrame(context);
        QChartSelection chartSelection = context.getInterface(QChartSelection.class);
        if (modelFrame != null && chartSelection != null && chartSelection.getType() == QChartSelection.SelectionType.cSeriesSelection) {
            return true;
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
