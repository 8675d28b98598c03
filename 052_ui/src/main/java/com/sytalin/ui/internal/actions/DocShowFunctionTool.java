package com.sytalin.ui.internal.actions;

import com.sytalin.ui.iapi.actions.ShowToolPaneAction;

/**
 * 
 * Show the function tool pane
 *
 */
public class DocShowFunctionTool extends ShowToolPaneAction
{
	public DocShowFunctionTool()
	{
		// This id string selects which tool pane the base action shows.
		super( "function-list" );
	}

}
