/*
 * Opens the custom paint dialog for a selected object that has one background paint, and applies
 * the chosen paint unless the user cancels. The action is offered only when the selection provides
 * IHasBackground.SingleMutable and that object reports that its background color can be set.
 */
package com.dornelix.canvas.ui.internal.actions;

import com.dornelix.canvas.ui.api.XCanvasSelection;
import com.dornelix.general.core.api.ReturnState;
import com.dornelix.general.core.api.paint.SubxPaint;
import com.dornelix.general.core.api.property.IHasBackground;
import com.dornelix.general.ui.api.actions.XActionEvent;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.api.widgets.DialogState;
import com.dornelix.general.ui.iapi.widgets.CustomPaintPanel;

/**
 * Action that brings up the fill dialog to modify the background color of {@link IHasBackground}
 * objects.
 *
 */
public class EditFillAction extends AbstractCanvasSelectionAction {

	/**
	 * @see AbstractCanvasSelectionAction#isEnabled(XCanvasSelection)
	 */
	@Override
	protected boolean isEnabled(XCanvasSelection selection) {
		// Both isEnabled and performAction fetch the same single-background interface from the
		// selection. A null result means nothing selected offers exactly one background paint.
		IHasBackground.SingleMutable target = selection.getInterface(IHasBackground.SingleMutable.class);
		if(target == null || !target.canSetBackgroundColor()) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * @see AbstractCanvasSelectionAction#performAction(XCanvasSelection, IActionContext, XActionEvent)
	 */
	@Override
	protected void performAction(XCanvasSelection selection, IActionContext context, XActionEvent action) {
		IHasBackground.SingleMutable target = selection.getInterface(IHasBackground.SingleMutable.class);
		// The dialog is parented on the canvas component's Swing component. It opens on the
		// current background paint and is told whether gradient fills are allowed.
		DialogState result = 	CustomPaintPanel.showCustomPaintDialog(
										selection.getCanvasUI().getCanvasComponent().getComponent(), 
										target.getBackgroundColor(), 
										target.allowGradientFill());
		// Every state other than Cancel applies the result, whose value is cast to SubxPaint.
		if(result.result != ReturnState.State.Cancel) {
			target.setBackgroundColor((SubxPaint) result.value);
		}
	}
}
