/*
 * Tool action that installs a TextBoxTool for adding text boxes to a canvas.
 */
package com.dornelix.canvas.ui.internal.actions;

import com.dornelix.canvas.ui.api.ITool;
import com.dornelix.canvas.ui.api.XCanvasParentUI;
import com.dornelix.canvas.ui.internal.tools.TextBoxTool;

public class AddTextBoxAction extends CanvasAddObjectToolAction {

	@Override
	protected boolean isMyTool(ITool tool) {
		// Exact class comparison, so subclasses of TextBoxTool are not treated as this action's
		// tool.
		if( tool != null && tool.getClass() == TextBoxTool.class ) return true;
		return false;
	}

	@Override
	protected ITool createTool(XCanvasParentUI canvas) {
		return new TextBoxTool(canvas);
	}

}
