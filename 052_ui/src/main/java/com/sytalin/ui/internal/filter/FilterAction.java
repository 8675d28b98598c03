/*
 * Opens the filter popup of the cell view found for the grid's current selection. It is enabled
 * only when such a view exists and can show the popup. It runs synchronously and outside a
 * transaction.
 */
package com.sytalin.ui.internal.filter;

import com.sytalin.ui.internal.grid.AbstractCellComponent;
import com.sytalin.ui.internal.grid.MatrixGridComponent;
import com.dornelix.general.ui.api.actions.AbstractContextAction;
import com.dornelix.general.ui.api.actions.XActionEvent;
import com.dornelix.general.ui.api.actions.context.IActionContext;

import java.util.Optional;

public class FilterAction extends AbstractContextAction {
	/**
	 * Empty when the context has no MatrixGridComponent or when no view matches the selection.
	 */
	protected Optional<AbstractCellComponent<?>> getTarget(IActionContext context) {
		return Optional.ofNullable(context.getInterface(MatrixGridComponent.class)).flatMap(MatrixGridComponent::findViewForSelection);
	}

	@Override
	protected boolean isEnabled(IActionContext context) {
		return getTarget(context).filter(AbstractCellComponent::canShowFilterPopup).isPresent();
	}

	@Override
	public void performAction(IActionContext context, XActionEvent event) {
		getTarget(context).ifPresent(AbstractCellComponent::showFilterPopup);
	}

	@Override
	public boolean runSynchronously() {
		return true;
	}

	@Override
	public boolean runInTransaction() {
		return false;
	}
}
