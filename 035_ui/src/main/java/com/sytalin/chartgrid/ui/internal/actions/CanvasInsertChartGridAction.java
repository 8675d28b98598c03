/*
 * Toggle action that arms the canvas with a chart grid placement tool. Setting the value opens a
 * dialog in which the user picks a chart grid view or spreadsheet view of the document. The pick
 * becomes the projection of a new ChartGridTool installed as the canvas's current tool, and the
 * toggle reads as on while such a tool is current. A grid taken from a picked chart view sits in
 * the chartGrid field only for that drop. setChartGrid and setChartType let callers preset the
 * grid and type the next tool receives. Enablement needs a canvas that can accept objects, a model
 * document that can take another view and a canvas parent UI.
 */
package com.sytalin.chartgrid.ui.internal.actions;

import com.sytalin.canvas.core.iapi.QInternalCanvas;
import com.sytalin.canvas.ui.iapi.ViewSelectionPanel;
import com.sytalin.canvas.ui.iapi.ViewSelectionPanel.GenericProjectionEntry;
import com.sytalin.canvas.ui.iapi.ViewSelectionPanel.ProjectionEntry;
import com.sytalin.canvas.ui.iapi.ViewSelectionPanel.SpreadsheetViewEntry;
import com.sytalin.chart.core.api.IChartType;
import com.sytalin.chartgrid.core.api.QChartGrid;
import com.sytalin.chartgrid.core.api.QChartGridView;
import com.sytalin.chartgrid.core.iapi.QInternalChartGrid;
import com.sytalin.chartgrid.ui.internal.canvas.ChartGridTool;
import com.sytalin.core.api.view.QDocumentView;
import com.sytalin.core.api.view.QMatrixView;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.sytalin.ui.api.view.IViewUI;
import com.dornelix.canvas.ui.api.XCanvasComponent;
import com.dornelix.canvas.ui.api.XCanvasParentUI;
import com.dornelix.canvas.ui.iapi.XInternalCanvasComponent;
import com.dornelix.general.ui.api.actions.AbstractContextInspectorAction;
import com.dornelix.general.ui.api.actions.context.IActionContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CanvasInsertChartGridAction extends AbstractContextInspectorAction<Boolean> implements IInsertChartAction {

    /**
     * Grid handed to the next ChartGridTool; it is set by setChartGrid or from a picked chart
     * view, and setValue resets it to null after dropping.
     */
    private QInternalChartGrid chartGrid;

    /**
     * Optional type applied to each new tool; while null, the tool gets no setChartType call.
     */
    private IChartType chartType;

    private XInternalCanvasComponent getCanvasComponent(IActionContext context) {
        return context.getInterface(XInternalCanvasComponent.class);
    }

    private IViewUI getFrameView(IActionContext context) {
        return context.getInterface(IViewUI.class);
    }

    @Override
    public Collection<Boolean> getPossibleValues(IActionContext context) {
        return super.getPossibleValues(context);
    }

    @Override
    protected boolean isEnabled(IActionContext context) {
        boolean enabled = false;
        XInternalCanvasComponent component = getCanvasComponent(context);
        IViewUI view = getFrameView(context);
        // Each link of the chain from view to model document is checked for null before the
        // capability checks below.
        if (component != null && view != null && view.getParentView().getModelFrame() != null
                && view.getParentView().getModelFrame().getModelDocument() != null) {
            enabled = component.getCanvasUI().canAddObject()
                    && view.getParentView().getModelFrame().getModelDocument().canAddDocumentView()
                    && getParentUI(context) != null;
        }
        return enabled;
    }

    @Override
    public Boolean getValue(IActionContext context) {
        XCanvasComponent component = getCanvasComponent(context);
        // Reads as on whenever the canvas's current tool is a chart grid tool, whatever grid or
        // projection that tool holds.
        if (component != null && component.getCurrentTool() instanceof ChartGridTool) {
            return Boolean.TRUE;
        } else {
            return Boolean.FALSE;
        }
    }

    @Override
    public void setValue(IActionContext context, Boolean value) {
        XCanvasComponent component = getCanvasComponent(context);
        if (component != null) {
            ProjectionEntry projection = selectProjection(getFrameView(context));
            if (projection != null) {
                // Picking an existing chart view makes the new tool use that view's grid; picking
                // a spreadsheet view leaves chartGrid as it was set before.
                if (projection instanceof ChartViewEntry) {
                    chartGrid = (QInternalChartGrid) ((ChartViewEntry) projection).getChart();
                }
                performDrop(context, component, projection);
                // Cleared so a later drop does not reuse this grid; a grid preset through
                // setChartGrid is cleared here as well.
                chartGrid = null;
            }
            // Listeners are notified whether or not a view was picked, so the toggle state is read
            // again.
            fireUpdateStateChanged();
        }
    }

    public void performDrop(IActionContext context, XCanvasComponent component, ProjectionEntry projection) {
        // The tool captures the current chartGrid and chartType, so both must be set before this
        // call.
        ChartGridTool tool = new ChartGridTool(projection, chartGrid, getParentUI(context));
        if (chartType != null) {
            tool.setChartType(chartType);
        }
        component.setCurrentTool(tool, false);
    }

    /**
     * Shows the same dialog as setValue but only returns the pick, installing no tool; it returns
     * null when there is no canvas component or no view is picked.
     */
    public ProjectionEntry getProjection(IActionContext context) {
        XCanvasComponent component = getCanvasComponent(context);
        if (component != null) {
            ProjectionEntry projection = selectProjection(getFrameView(context));
            if (projection != null) {
                return projection;
            }
        }
        return null;
    }

    private XCanvasParentUI getParentUI(IActionContext context) {
        return context.getInterface(XCanvasParentUI.class);
    }

    @Override
    public boolean runInTransaction() {
        return false;
    }

    @Override
    public boolean runSynchronously() {
        return true;
    }

    private ProjectionEntry selectProjection(IViewUI target) {
        final QModelDocumentFrame modelFrame = target.getParentView().getModelFrame();
        // Without a canvas interface on the view, every chart grid view and matrix view is
        // offered.
        QInternalCanvas canvas = target.getInterface(QInternalCanvas.class);
        List<ProjectionEntry> views = new ArrayList<ProjectionEntry>();
        boolean hasDisallowedMatrices = false;
        // Only chart grid views and matrix views are considered. A view whose matrix the canvas
        // rejects is left out, and the leftover is flagged.
        for (QDocumentView model : modelFrame.getModelDocument().getViews()) {
            if (model instanceof QChartGridView) {
                QChartGridView chartGrid = (QChartGridView) model;
                if (canvas == null || canvas.canAddMatrixToCanvas(chartGrid.getProjection().getMatrix())) {
                    views.add(new ChartViewEntry(chartGrid));
                } else {
                    hasDisallowedMatrices = true;
                }
            } else if (model instanceof QMatrixView) {
                QMatrixView matrixView = (QMatrixView) model;
                if (canvas == null || canvas.canAddMatrixToCanvas(matrixView.getProjection().getMatrix())) {
                    views.add(new SpreadsheetViewEntry(matrixView));
                } else {
                    hasDisallowedMatrices = true;
                }
            }
        }
        String message = null;
        // The warning text is passed to the dialog only when at least one view was left out.
        if (hasDisallowedMatrices) {
            message = Messages.getString("CanvasInsertChartGridAction_WarningMessage"); //$NON-NLS//$NON-NLS-1$
        }
        return ViewSelectionPanel.showDialog(modelFrame, views,
                Messages.getString("CanvasInsertChartGridAction_DialogMesage"), //$NON-NLS//$NON-NLS-1$
                message,
                Messages.getString("CanvasInsertChartGridAction_DialogTitle")); //$NON-NLS//$NON-NLS-1$
    }
    
    /**
     * Dialog entry for an existing chart grid view, labelled with the view's name and backed by
     * its grid's projection; it keeps the grid so setValue can hand it to the tool.
     */
    public static class ChartViewEntry extends GenericProjectionEntry {

        QChartGrid chart;

        public ChartViewEntry(QChartGridView view) {
            super(view.getName(), view.getChartGrid().getProjection());
            chart = view.getChartGrid();
        }

        public QChartGrid getChart() {
            return chart;
        }
    }

    @Override
    public void setChartGrid(QInternalChartGrid chartGrid) {
        this.chartGrid = chartGrid;
    }

    @Override
    public void setChartType(IChartType chartType) {
        this.chartType = chartType;
    }
}
