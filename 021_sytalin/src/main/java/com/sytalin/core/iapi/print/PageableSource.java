package com.sytalin.core.iapi.print;

import com.dornelix.general.core.iapi.print.PageableCollection;

import java.util.List;

/**
 * Responsible for creating the Pageables for a print job.
 *
 */
public interface PageableSource {
	
	public IPageFormatSource getPageFormatSource();

	/**
	 * T is chosen by the caller with no check, so the element type must match what the
	 * implementation returns.
	 */
	public <T> List<T> getPageSetupPanes();

	/**
	 *  Adds the Pageables that represent this object
	 */
	public void gatherPageables(PageableCollection pageables, boolean quietAlert);

	/**
	 * Cleans up any temporary constructs used
	 * by the PageableSource to generate the Pageables.
	 *
	 */
	public void doneWithPageables();
	
}
