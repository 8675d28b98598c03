/*
 * Adds a title to a chart whose selection is empty and puts the user straight into editing it. The
 * default title is a localized text, replaced by the full name of the owning canvas object, or of
 * the document view for the owner's projection, when the owner is one of those. The action then
 * finds the chart grid component and the single current cell, opens a long transaction and sets
 * the title expression. It passes the transaction and cell to the component's inline chart title
 * editor. It is enabled only when the chart title can take an expression and its text is empty.
 */
package com.sytalin.chartgrid.ui.internal.actions;

import com.sytalin.chart.core.api.IHasChart;
import com.sytalin.chart.core.api.QChartTitle;
import com.sytalin.chart.core.iapi.QChartSelection;
import com.sytalin.chart.core.iapi.QInternalChartDefinition;
import com.sytalin.chart.ui.internal.ChartUISelection;
import com.sytalin.chartgrid.core.iapi.QInternalChartGridView;
import com.sytalin.chartgrid.core.iapi.canvas.QInternalChartGridCanvasObject;
import com.sytalin.chartgrid.ui.internal.ChartGridComponent;
import com.sytalin.core.api.QModelDocument;
import com.sytalin.core.api.expression.QExpressionString;
import com.sytalin.core.api.grid.QProjection;
import com.sytalin.core.api.grid.RowColumn;
import com.sytalin.core.api.grid.range.QProjectionCellRange;
import com.dornelix.general.core.api.transaction.ITransaction;
import com.dornelix.general.core.iapi.SoftException;
import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.general.ui.api.actions.AbstractContextAction;
import com.dornelix.general.ui.api.actions.XActionEvent;
import com.dornelix.general.ui.api.actions.context.IActionContext;

import java.awt.Component;

public class ChartAddTitleAction extends AbstractContextAction {

    @Override
    public void performAction(IActionContext context, XActionEvent event) {
        // Fallback used when the owner is neither a chart grid canvas object nor a chart grid
        // view.
        String title = Messages.getString("ChartAddTitleAction_DefaultChartTitle"); //$NON-NLS-1$

        QInternalChartDefinition chartDef = context.<QInternalChartDefinition> getInterface(QInternalChartDefinition.class);
        IHasChart owner = chartDef.getOwner();
        QProjection projection = null;
        if (owner instanceof QInternalChartGridCanvasObject) {
            QInternalChartGridCanvasObject canvasObject = (QInternalChartGridCanvasObject) ObjectUtilities.cast(owner);
            title = canvasObject.getFullName();
        } else if (owner instanceof QInternalChartGridView) {
            // For a view owner, the title comes from the document view registered for the grid's
            // projection, looked up through the model document of the projection's owner.
            projection = ((QInternalChartGridView) owner).getChartGrid().getProjection();
            QModelDocument doc = projection.getOwner().getModelDocument();
            title = doc.getViewForProjection(projection).getFullName();
        }

        //recover chart grid and current cell for default chart title edit mode
        ChartGridComponent chartGridComponent = null;
        RowColumn cell = null;
        ChartUISelection chartSelection = context.<ChartUISelection> getInterface(ChartUISelection.class);
        Component comp = chartSelection.getComponent();
        if (comp instanceof ChartGridComponent) {
            chartGridComponent = (ChartGridComponent)comp;
            QProjectionCellRange projectionCellRange = context.<QProjectionCellRange>getInterface(QProjectionCellRange.class);
            // Only a single-cell range yields a cell; otherwise cell stays null and the raise
            // below follows.
            if (projectionCellRange.isSingleCell()) {
                cell = projectionCellRange.getStartCell();
            }
        }
        // Both the component and a single start cell are needed to place the inline title editor.
        if (chartGridComponent == null || cell == null) {
            SoftException.raise(new RuntimeException("Chart grid component or current cell could not be found during chart title creation.")); // don't translate
        }

        // Begun before the expression is set, so the new title belongs to the transaction passed
        // on to the editor.
        ITransaction trans = context.beginLongTransaction(Messages.getString("ChartAddTitleAction_AddChartTitle")); //$NON-NLS-1$
        chartDef.getTitle().setTitleExpression(QExpressionString.cFactory.create(title));
        chartGridComponent.beginChartTitleEdit(cell.row, cell.column, trans);
    }

    @Override
    protected boolean isEnabled(IActionContext context) {
        QChartSelection chartSelection = context.getInterface(QChartSelection.class);
        if ((chartSelection != null) && (chartSelection.getType() == QChartSelection.SelectionType.cEmptySelection)) {
            QChartTitle chartTitle = chartSelection.getChart().getTitle();
            // The title must be settable and currently empty, so the action never replaces a title
            // that already shows text.
            return chartTitle.canSetTitleExpression() && chartTitle.getText().isEmpty();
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
