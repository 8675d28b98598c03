/*
 * Adds a title to a selected chart axis and puts the user straight into editing it. The action is
 * enabled only when exactly one axis is selected and its title can take an expression while its
 * text is still empty. Performing it builds a default title from the axis, finds the chart grid
 * component and the single current cell, and opens a long transaction. It then sets the title
 * expression and hands the transaction to the component's inline axis title editor. The framework
 * transaction is turned off; the long transaction opened here is passed on to the editor instead.
 */
package com.sytalin.chartgrid.ui.internal.actions;

import com.sytalin.chart.core.api.AxisIdentifier;
import com.sytalin.chart.core.api.IChartType;
import com.sytalin.chart.core.api.QAxisTitle;
import com.sytalin.chart.core.iapi.QAxisSelection;
import com.sytalin.chart.ui.internal.ChartUISelection;
import com.sytalin.chartgrid.ui.internal.ChartGridComponent;
import com.sytalin.core.api.expression.QExpressionString;
import com.sytalin.core.api.grid.RowColumn;
import com.sytalin.core.api.grid.range.QProjectionCellRange;
import com.dornelix.general.core.api.transaction.ITransaction;
import com.dornelix.general.core.iapi.SoftException;
import com.dornelix.general.ui.api.actions.AbstractContextAction;
import com.dornelix.general.ui.api.actions.XActionEvent;
import com.dornelix.general.ui.api.actions.context.IActionContext;

import java.awt.Component;

public class AxisAddTitleAction extends AbstractContextAction {

    @Override
    public void performAction(IActionContext context, XActionEvent event) {
        // Takes the first selected object; isEnabled ensures there is exactly one, and it must be
        // an AxisIdentifier.
        AxisIdentifier axisId = (AxisIdentifier) context.<QAxisSelection>getInterface(QAxisSelection.class).getSelectedObjects().get(0);
        IChartType chartType = context.getInterface(IChartType.class);
        QAxisTitle axisTitle = chartType.getAxisFormat(axisId).getAxisTitle();

        // The default title is just the axis name, plus the axis index (for value axes only)
        String title = axisId.getAxis().toString();
        // Only y axes get the one-based index appended, so the y axis at index 1 gets its name
        // followed by " 2". Other axes keep the bare name.
        if (axisId.getAxis() == AxisIdentifier.Axis.yAxis) {
            title += " " + (axisId.getIndex()+1);
        }
        
        //Default focus to the axis title being created
        //recover chart grid and current cell for default axis title edit mode
        ChartGridComponent chartGridComponent = null;
        RowColumn cell = null;
        ChartUISelection chartSelection = context.<ChartUISelection> getInterface(ChartUISelection.class);
        Component comp = chartSelection.getComponent();
        if (comp instanceof ChartGridComponent) {
            chartGridComponent = (ChartGridComponent) comp;
            QProjectionCellRange projectionCellRange = context.<QProjectionCellRange> getInterface(QProjectionCellRange.class);
            // A multi-cell range leaves cell null, which leads to the raise below.
            if (projectionCellRange.isSingleCell()) {
                cell = projectionCellRange.getStartCell();
            }
        }
        // Both the component and a single start cell are needed to place the inline title editor.
        if (chartGridComponent == null || cell == null) {
            SoftException.raise(new RuntimeException("Chart grid component or current cell could not be found during chart title creation."));
        }

        // Opened before the expression is set, so the new title belongs to this transaction, which
        // goes to the editor together with the cell.
        ITransaction trans = context.beginLongTransaction(Messages.getString("AxisAddTitleAction_AddAxisTitle")); //$NON-NLS-1$
        axisTitle.setTitleExpression(QExpressionString.cFactory.create(title));
        chartGridComponent.beginAxisTitleEdit(axisId, cell.row, cell.column, trans);
    }

    @Override
    protected boolean isEnabled(IActionContext context) {
        QAxisSelection selection = context.<QAxisSelection>getInterface(QAxisSelection.class);
        if ((selection != null) && (selection.getSelectedObjects().size() == 1)) {
            IChartType chartType = selection.getChart().getChartType();
            AxisIdentifier axisId = (AxisIdentifier) selection.getSelectedObjects().get(0);
            QAxisTitle axisTitle = chartType.getAxisFormat(axisId).getAxisTitle();
            // An axis that already shows title text disables the action, so it only ever adds a
            // title where none is shown.
            return axisTitle.canSetTitleExpression() && axisTitle.getText().isEmpty();
        } else {
            return false;
        }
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
