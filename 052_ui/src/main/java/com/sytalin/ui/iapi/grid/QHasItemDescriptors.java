package com.sytalin.ui.iapi.grid;

import com.sytalin.engine.api.QCategory;

/**
 * An interface for UI components which show items whose labels are defined
 * by a set of item descriptors in a workbook category. 
 */
public interface QHasItemDescriptors {
	
	/**
	 * Return the category whose item descriptors are being shown.
	 * 
	 * @return the category
	 */
	public QCategory getCategory();
	
	/**
	 * Returns true if the item whose visible property has the given name should be
	 * visible.
	 * 
	 * @return true if visible
	 */
	public boolean isItemDescriptorVisible(String name);

	/**
	 * Returns true if the user is allowed to change the visible state of this control.
	 * 
	 */
	public boolean canSetItemDescriptorsVisible();
	
	/**
	 * Sets the visible state for the item with the given name.
	 * 
	 * @param name the name of the item
	 * @param state if true, make it visible
	 */
	public void setItemDescriptorVisible(String name, boolean state);
	
}
