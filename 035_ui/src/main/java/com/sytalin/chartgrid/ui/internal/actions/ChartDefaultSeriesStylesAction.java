/*
 * Saves the chart's current series styles as its default series styles: it copies the active
 * series states and stores them as the series list's defaults. The action is enabled only for an
 * empty chart selection on a chart that can be formatted.
 */
package com.sytalin.chartgrid.ui.internal.actions;

import com.sytalin.chart.core.api.QChartDefinition;
import com.sytalin.chart.core.api.series.QSeriesState;
import com.sytalin.chart.core.iapi.QChartSelection;
import com.sytalin.chart.core.iapi.QInternalChartDefinition;
import com.dornelix.general.ui.api.actions.AbstractContextAction;
import com.dornelix.general.ui.api.actions.XActionEvent;
import com.dornelix.general.ui.api.actions.context.IActionContext;

import java.util.List;

public class ChartDefaultSeriesStylesAction extends AbstractContextAction {


    @Override
    public void performAction(IActionContext context, XActionEvent event) {
        QInternalChartDefinition chart = context.<QInternalChartDefinition>getInterface(QInternalChartDefinition.class);
        List<? extends QSeriesState> formats = chart.getSeriesList().copyActiveSeriesStates();
        // The copied states go back into the same series list that supplied them.
        chart.getSeriesList().setDefaultSeriesStates(formats, false);
    }

    @Override
    protected boolean isEnabled(IActionContext context) {
        QChartSelection chartSelection = context.getInterface(QChartSelection.class);
        if ((chartSelection != null) && (chartSelection.getType() == QChartSelection.SelectionType.cEmptySelection)) {
            QChartDefinition chart = chartSelection.getChart();
            // A missing chart disables the action as well as one whose format cannot be changed.
            return (chart != null) && chart.canFormatChart();
        } else {
            return false;
        }
    }
}
