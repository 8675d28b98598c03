/*
 * Opens an item descriptor panel for the category behind the grid's selected projection range. The
 * grid selection comes from the action context, and getCategory maps its range to a category by
 * the range's kind. isEnabled uses the same mapping and enables the action only when a category is
 * found and allows descriptor editing. performAction opens the panel over the selection's
 * component, outside a transaction and synchronously.
 */
package com.sytalin.ui.internal.actions;

import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionCategory;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionNodeRange;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionRange;
import com.sytalin.core.iapi.view.spreadsheet.QItemDescriptorSelection;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.iapi.QInternalCategory;
import com.sytalin.ui.internal.grid.MatrixGridUISelection;
import com.sytalin.ui.internal.spreadsheet.ItemDescriptorPanel;
import com.dornelix.general.ui.api.actions.AbstractContextAction;
import com.dornelix.general.ui.api.actions.XActionEvent;
import com.dornelix.general.ui.api.actions.context.IActionContext;

public class ViewManageDescriptorsAction extends AbstractContextAction {

	protected MatrixGridUISelection getSelection(IActionContext context) {
		return context.getInterface(MatrixGridUISelection.class);
	}

	/**
	 * The category depends on the range kind: a category range gives its own category, a node
	 * range its target category, and an item descriptor selection the category of the descriptor's
	 * item. Any other kind, or a null range, gives null.
	 */
	protected QCategory getCategory(QInternalProjectionRange selection) {
		if (selection instanceof QInternalProjectionCategory) {
			return ((QInternalProjectionCategory) selection).getCategory();
		} else if (selection instanceof QInternalProjectionNodeRange) {
			return ((QInternalProjectionNodeRange) selection).getTargetCategory();
		} else if (selection instanceof QItemDescriptorSelection) {
			return ((QItemDescriptorSelection) selection).getTargetItemDescriptor().getItem().getCategory();
		}
		return null;
	}

	public void performAction(IActionContext context, XActionEvent event) {
		MatrixGridUISelection selection = getSelection(context);
		if (selection != null) {
			QInternalProjectionRange range = selection.getSelectedProjectionRange();
			QCategory category = getCategory(range);
			// performAction does not check the category for null before the cast; only isEnabled
			// requires one to exist.
			ItemDescriptorPanel panel = new ItemDescriptorPanel(selection, (QInternalCategory) category);
			panel.run(selection.getComponent());
		}
	}

	/**
	 * tells us if this action should be enabled based on the state of the context.
	 */
	protected boolean isEnabled(IActionContext context) {
		MatrixGridUISelection selection = getSelection(context);
		// A missing selection short-circuits to a null category, so getCategory is never asked
		// about it.
		QCategory category = selection == null ? null : getCategory(selection.getSelectedProjectionRange());
		return category != null && category.canEditDescriptors();
	}

	public boolean runInTransaction() {
		return false;
	}

	public boolean runSynchronously() {
		return true;
	}

}
