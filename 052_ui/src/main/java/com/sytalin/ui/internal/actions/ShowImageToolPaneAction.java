/*
 * Tool pane toggle bound to the "image-toolpane" key through the base constructor.
 */
package com.sytalin.ui.internal.actions;

import com.sytalin.ui.iapi.actions.ShowToolPaneAction;

public class ShowImageToolPaneAction extends ShowToolPaneAction
{
	public ShowImageToolPaneAction()
	{
		super("image-toolpane");
	}
}
