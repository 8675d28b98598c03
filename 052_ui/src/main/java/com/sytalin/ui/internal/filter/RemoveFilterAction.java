/*
 * Removes the filters of the grid cell view that matches the current selection, found through the
 * context's MatrixGridComponent. The action is enabled only when that view exists and has a
 * filter.
 */
package com.sytalin.ui.internal.filter;

import com.sytalin.ui.internal.grid.AbstractCellComponent;
import com.sytalin.ui.internal.grid.MatrixGridComponent;
import com.dornelix.general.ui.api.actions.AbstractContextAction;
import com.dornelix.general.ui.api.actions.XActionEvent;
import com.dornelix.general.ui.api.actions.context.IActionContext;

import java.util.Optional;

public class RemoveFilterAction extends AbstractContextAction
{
    /**
     * Empty when the context offers no MatrixGridComponent or no view matches the selection.
     */
    protected Optional<AbstractCellComponent<?>> getTarget(IActionContext context)
    {
        return Optional.ofNullable(context.getInterface(MatrixGridComponent.class))
            .flatMap(MatrixGridComponent::findViewForSelection);
    }

    @Override
    protected boolean isEnabled(IActionContext context)
    {
        return getTarget(context).filter(AbstractCellComponent::hasFilter).isPresent();
    }

    @Override
    public void performAction(IActionContext context, XActionEvent e)
    {
        getTarget(context).ifPresent(AbstractCellComponent::removeFilters);
    }
}
