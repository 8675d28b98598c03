/*
 * Shows the property inspector tool pane and expands its line format section. The action is
 * enabled only for an axis selection whose first axis shows grid lines and whose axis title is not
 * selected. The grid check reads the chart type from the chart grid selection and branches on 2D
 * versus 3D types. The action runs synchronously and outside a transaction.
 */
package com.sytalin.chartgrid.ui.internal.actions;

import com.sytalin.chart.core.api.AxisIdentifier;
import com.sytalin.chart.core.api.IChartType;
import com.sytalin.chart.core.api.axis.IAxisFormat;
import com.sytalin.chart.core.api.axis.QHas3DAxisProperties;
import com.sytalin.chart.core.api.charttypes.I2dChartType;
import com.sytalin.chart.core.api.charttypes.I3dChartType;
import com.sytalin.chart.core.iapi.QAxisSelection;
import com.sytalin.chartgrid.ui.internal.ChartGridSelection;
import com.sytalin.ui.api.general.QActionUtils;
import com.sytalin.ui.iapi.QInternalModelDocumentFrame;
import com.dornelix.general.core.api.property.MultipleValueException;
import com.dornelix.general.ui.api.actions.AbstractContextAction;
import com.dornelix.general.ui.api.actions.XActionEvent;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.api.property.XPropertyInspectorWidget;

import javax.swing.SwingUtilities;

public class FormatGridLines extends AbstractContextAction {

    private static final String sFormatToolbox = "property-inspector";
    /**
     * Localized section title passed to setExpanded; it is resolved once, when the class loads.
     */
    private static final String sChartAxisToolbox = Messages.getString("FormatGridLines_LineFormatHeader");

    @Override
    public void performAction(IActionContext context, XActionEvent event) {
        // Cast to the internal frame type, which provides the setToolPaneShowing and getToolPane
        // calls used below.
        QInternalModelDocumentFrame frame = (QInternalModelDocumentFrame)QActionUtils.cInstance.getModelFrame(context);

        frame.setToolPaneShowing(true, sFormatToolbox);
        final XPropertyInspectorWidget pane = (XPropertyInspectorWidget)frame.getToolPane(sFormatToolbox, true).getContentPane();
        // Expansion is queued on the Swing event thread, so it runs after events already pending,
        // including those from showing the pane.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                pane.setExpanded(sChartAxisToolbox, true);
            }
        });
    }

    @Override
    protected boolean isEnabled(IActionContext context) {
        QAxisSelection axisSelection = context.getInterface(QAxisSelection.class);

        if (axisSelection != null) {
            // Only the first axis from the selection iterator is checked, and a selected axis
            // title disables the action even when grid lines are shown.
            if (axisIsShowingGridLines(context, axisSelection.getIterator().next()) && !axisSelection.isSelectAxisTitle()) return true;
            else return false;
        }
        else return false;
    }

    /**
     * For 2D charts only the primary grid flag counts. For 3D charts the axis is adapted to its 3D
     * properties, and either the primary or the secondary grid counts. A MultipleValueException
     * from either flag gives false, and so does any other chart type.
     */
    private boolean axisIsShowingGridLines(IActionContext context, AxisIdentifier axisId) {
        ChartGridSelection chartSelection = context.getInterface(ChartGridSelection.class);
        IChartType chartType = chartSelection.getTarget().getChart().getChartType();

        IAxisFormat axis = chartType.getAxisFormat(axisId);
        if (chartType instanceof I2dChartType) {
            return axis.isShowPrimaryGrid();
        }
        else if (chartType instanceof I3dChartType) {
            QHas3DAxisProperties has3DAxisProperties = axis.getInterface(QHas3DAxisProperties.class);
            try {
                if (has3DAxisProperties.isShowPrimaryGrid()) return has3DAxisProperties.isShowPrimaryGrid();
                else if (has3DAxisProperties.isShowSecondaryGrid()) return has3DAxisProperties.isShowSecondaryGrid();
                else return false;
            } catch (MultipleValueException e) {
                return false;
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
