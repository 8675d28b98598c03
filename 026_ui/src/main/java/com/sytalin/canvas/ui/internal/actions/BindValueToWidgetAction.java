/*
 * Creates a new canvas widget from a configured factory, lets the user set it up, then places it
 * with the mouse and binds it to the one selected spreadsheet cell. setup reads the factory from
 * the action settings and names the action after it. performAction creates the widget, runs any
 * registered setup panel, and installs a placement tool only when there is no panel or the panel
 * returns OK. The tool opens an undoable step on the first mouse event, adds the widget to the
 * model at the pointer, moves it on later mouse moves, and commits on click. isEnabled requires a
 * canvas parent, a cell selection, layout mode and a selection that collapses to exactly one cell.
 */
package com.sytalin.canvas.ui.internal.actions;

import com.sytalin.canvas.core.api.QCanvasWidget;
import com.sytalin.canvas.core.iapi.IHasBindingSource;
import com.sytalin.core.api.grid.RowColumn;
import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjectionCellRange;
import com.sytalin.engine.iapi.QInternalNodeCoordinate;
import com.dornelix.canvas.ui.api.XCanvasComponent;
import com.dornelix.canvas.ui.api.XCanvasParentUI;
import com.dornelix.canvas.ui.iapi.AbstractSetupPanel;
import com.dornelix.canvas.ui.iapi.XInternalCanvasComponent;
import com.dornelix.canvas.ui.iapi.tools.AbstractTransactionalTool;
import com.dornelix.canvas.ui.iapi.widgets.CanvasObjectSetupPanelRegistry;
import com.dornelix.general.core.api.ReturnState;
import com.dornelix.general.core.api.factory.IFactory;
import com.dornelix.general.core.api.geom.SubxPoint;
import com.dornelix.general.core.iapi.config.ConfigurationException;
import com.dornelix.general.ui.api.actions.AbstractContextAction;
import com.dornelix.general.ui.api.actions.XAction;
import com.dornelix.general.ui.api.actions.XActionEvent;
import com.dornelix.general.ui.api.actions.context.IActionContext;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.Map;

/**
 * This class created a canvas widget and used context to determine what data
 * source to attach to the widget.
 *
 */
public class BindValueToWidgetAction extends AbstractContextAction {
    /**
     * Set in setup from the "factory" setting and used both for the action label and to create
     * each new widget. setup must run before performAction; if the setting is missing, the
     * getLabel call in setup throws a NullPointerException.
     */
    IFactory<QCanvasWidget> factory;

    @Override
    public void setup(XAction action, Map<String, Object> settings) throws ConfigurationException {
        super.setup(action, settings);
        this.factory = (IFactory<QCanvasWidget>) settings.get("factory");
        action.setName(factory.getLabel());
    }

    /**
     * Either lookup may return null when the context lacks that interface; isEnabled checks both
     * before the action can run, and performAction relies on that.
     */
    protected XCanvasParentUI getParent(IActionContext context) {
        return context.getInterface(XCanvasParentUI.class);
    }

    protected QInternalFullProjectionCellRange getCellSelection(IActionContext context) {
        return context.getInterface(QInternalFullProjectionCellRange.class);
    }

    public void performAction(IActionContext context, XActionEvent event) {
        final XInternalCanvasComponent canvasComponent = (XInternalCanvasComponent) getParent(context).getCanvasComponent();
        final QInternalFullProjectionCellRange cellSelection = getCellSelection(context);

        // first create and show the custom widget setup panel...
        final QCanvasWidget widget = factory.create();
        // A null panel means no setup step exists for this widget type, and returnState then stays
        // null.
        AbstractSetupPanel<QCanvasWidget> panel = CanvasObjectSetupPanelRegistry.getSetupPanel(widget);
        ReturnState.State returnState = null;
        if (panel != null) {
            returnState = panel.run(widget, canvasComponent.getComponent(), context, null);
        }

        // With no panel the tool is installed straight away; if the panel ends in any state other
        // than OK, the created widget is dropped and never reaches the model.
        if (panel == null || returnState == ReturnState.State.OK) {
            // now install a tool
            AbstractTransactionalTool tool = new AbstractTransactionalTool(getParent(context)) {
                // Guards the one-time work in ensureBegun so the undo step is opened and the
                // widget added only once per tool.
                boolean begun = false;

                @Override
                protected boolean abortOnEarlyTermination() {
                    return true;
                }

                // Returns true only on the call that did the first placement, so mouseMoved can
                // tell whether it still has to move the widget. The pointer point is mapped
                // through the model's from-canvas transform before it becomes the widget location.
                private boolean ensureBegun(Point location) {
                    if (!begun) {
                        begin(Messages.getString("BindValueToWidgetAction_ActionUndoName"));
                        widget.setLocation(getParent().getModel().getFromCanvasTransform().transform(SubxPoint.convert(location)));
                        getParent().getModel().addCanvasObject(widget);
                        // The widget binds to the node coordinate of the upper-left cell;
                        // isEnabled ensures the selection collapses to a single cell.
                        final RowColumn rc = cellSelection.getUpperLeft();
                        final QInternalNodeCoordinate nc = cellSelection.getProjection().getNodeCoordinate(rc.row, rc.column);
                        widget.getInterface(IHasBindingSource.class).setSource(nc);

                        begun = true;
                        return true;
                    }
                    return false;
                }

                // A click with no earlier move still runs ensureBegun, so the widget is added
                // before the step is committed and the tool is handed back to the canvas.
                public void mouseClicked(MouseEvent e) {
                    ensureBegun(e.getPoint());
                    commit();
                    getCanvasComponent().doneWithTool(this);
                }

                public void mouseMoved(MouseEvent e) {
                    if (!ensureBegun(e.getPoint())) {
                        widget.setLocation(getParent().getModel().getFromCanvasTransform().transform(SubxPoint.convert(e.getPoint())));
                    }
                }
            };

            canvasComponent.setCurrentTool(tool, false);
        }
    }

    /**
     * The action shows as enabled only in CanvasLayout interaction mode with exactly one cell
     * selected after collapsing; a missing parent or selection disables it.
     */
    protected boolean isEnabled(IActionContext context) {
        XCanvasParentUI parent = getParent(context);
        QInternalFullProjectionCellRange selection = getCellSelection(context);

        if (parent != null && selection != null) {
            if (parent.getCanvasComponent().getInteractionMode() == XCanvasComponent.InteractionMode.CanvasLayout
                    && selection.getCollapseVisitingCellSelection().getCellCount() == 1) {
                return true;
            }
            return false;
        }

        return false;
    }

    public boolean runSynchronously() {
        return true;
    }
}
