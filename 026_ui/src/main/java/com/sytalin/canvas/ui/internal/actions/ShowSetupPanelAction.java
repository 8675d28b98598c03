/*
 * Opens the registered setup panel for the single selected canvas object. getSelection yields null
 * unless exactly one object is selected, so the panel lookup is then made with null. The action is
 * enabled only when a panel is found and the canvas allows layout, and performAction relies on
 * that check for a non-null panel.
 */
package com.sytalin.canvas.ui.internal.actions;

import com.dornelix.canvas.core.api.XCanvasObject;
import com.dornelix.canvas.ui.api.XCanvasSelection;
import com.dornelix.canvas.ui.iapi.AbstractSetupPanel;
import com.dornelix.canvas.ui.iapi.widgets.CanvasObjectSetupPanelRegistry;
import com.dornelix.general.ui.api.actions.XActionEvent;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.iapi.actions.AbstractTypedContextAction;

import java.util.List;

public class ShowSetupPanelAction extends AbstractTypedContextAction<XCanvasSelection> {
    /**
     * This class creates the context menu item to show the setup panel appropriate to a
     * selection.
     */
    public ShowSetupPanelAction() {
        super(XCanvasSelection.class);
    }

    @Override
    protected boolean isEnabled(XCanvasSelection target) {
        if (getPanel(target) != null && target.getCanvasUI().getCanvas().canLayout()) {
            return true;
        }
        return false;
    }

    @Override
    protected void performAction(XCanvasSelection target, IActionContext context, XActionEvent event) {
        // Unlike widget creation, the canvas UI is passed as the last argument so the panel can
        // work against the live canvas.
        getPanel(target).run(getSelection(target), target.getCanvasUI().getCanvasComponent().getComponent(), context, target.getCanvasUI());
    }

    private AbstractSetupPanel<XCanvasObject> getPanel(XCanvasSelection target) {
        return CanvasObjectSetupPanelRegistry.getSetupPanel(getSelection(target));
    }
    /**
     * Returns the selected object only when exactly one is selected; none or several give null.
     */
    private XCanvasObject getSelection(XCanvasSelection target) {
        List<XCanvasObject> list = target.getSelectedCanvasObjects();
        if (list.size() == 1) {
            return list.get(0);
        } else {
            return null;
        }
    }

    public boolean runInTransaction() {
        return false;
    }

    public boolean runSynchronously() {
        return true;
    }
}
