/*
 * Opens the multiple-column sort pane of the grid view that holds the current selection. The
 * target is found through the context's MatrixGridComponent and its findViewForSelection. If
 * either is missing, the action is disabled and performAction does nothing. It runs synchronously
 * and outside a model transaction.
 */
package com.sytalin.ui.internal.actions;

import com.sytalin.ui.internal.grid.AbstractCellComponent;
import com.sytalin.ui.internal.grid.MatrixGridComponent;
import com.dornelix.general.ui.api.actions.AbstractContextAction;
import com.dornelix.general.ui.api.actions.XActionEvent;
import com.dornelix.general.ui.api.actions.context.IActionContext;

import java.util.Optional;

public class MultipleColumnSortAction extends AbstractContextAction {

    protected Optional<AbstractCellComponent<?>> getTarget(IActionContext context) {
        return Optional.ofNullable(context.getInterface(MatrixGridComponent.class)).flatMap(MatrixGridComponent::findViewForSelection);
    }

    protected boolean isEnabled(IActionContext context) {
        return getTarget(context).filter(AbstractCellComponent::canShowMultipleColumnSortPane).isPresent();
    }

    public void performAction(IActionContext context, XActionEvent event) {
        getTarget(context).ifPresent(AbstractCellComponent::showMultipleColumnSortPane);
    }

    public boolean runSynchronously() {
        return true;
    }

    public boolean runInTransaction() {
        return false;
    }

}
