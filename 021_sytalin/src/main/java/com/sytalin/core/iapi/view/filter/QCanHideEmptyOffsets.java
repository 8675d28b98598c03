package com.sytalin.core.iapi.view.filter;

/**
 * Boolean property read by isHideEmptyOffsets and written by setHideEmptyOffsets.
 */
public interface QCanHideEmptyOffsets {

	public boolean isHideEmptyOffsets();
	
	public void setHideEmptyOffsets(final boolean yes);

	/**
	 * The axis's name for the user, e.g. "Rows".
	 */
	public String getAxisLabel();

}
