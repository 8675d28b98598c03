/*
 * Tool action that installs a LineTool for one configured line type, so several actions can each
 * own a tool for a different type.
 */
package com.dornelix.canvas.ui.internal.actions;

import com.dornelix.canvas.core.api.line.XLine;
import com.dornelix.canvas.ui.api.ITool;
import com.dornelix.canvas.ui.api.XCanvasParentUI;
import com.dornelix.canvas.ui.internal.tools.LineTool;
import com.dornelix.general.core.iapi.config.ConfigurationException;
import com.dornelix.general.ui.api.actions.XAction;

import java.util.Map;

public class AddLineAction extends CanvasAddObjectToolAction {
	
	/**
	 * Defaults to STANDARD and is replaced only when setup finds a "line-type" setting.
	 */
	private XLine.Type type;

	public AddLineAction() {
		type = XLine.Type.STANDARD;
	}
	
	@Override
	protected ITool createTool(XCanvasParentUI canvas) {
		return new LineTool(canvas, type);
	}

	@Override
	public void setup(XAction action, Map<String, Object> settings)
			throws ConfigurationException {
		super.setup(action, settings);
		// The value must match an XLine.Type constant name exactly; Enum.valueOf throws
		// IllegalArgumentException for any other string.
		String lineType = (String) settings.get("line-type");
		if( lineType != null) {
			this.type = XLine.Type.valueOf(lineType);
		}
		
	}

	@Override
	protected boolean isMyTool(ITool tool) {
		// Matches by exact class and line type, so a LineTool subclass, or a LineTool for another
		// type, does not count as this action's tool.
		if( tool != null && tool.getClass() == LineTool.class && ((LineTool)tool).getLineType() == type) 
			return true;
		return false;
	}
	
}
