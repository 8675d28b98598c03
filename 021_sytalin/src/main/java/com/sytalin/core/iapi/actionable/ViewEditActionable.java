package com.sytalin.core.iapi.actionable;

/**
 * Actionable mix-in interface which lets a view provide a Copy View entry to main menu's Edit menu.
 *
 */
public interface ViewEditActionable {

	/**
	 * Decides whether the Edit menu's Copy View entry applies to this view.
	 */
	public boolean canCopyView();
	
	public void doCopyView();
	
}
