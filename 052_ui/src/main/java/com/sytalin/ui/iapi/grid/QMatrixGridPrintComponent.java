package com.sytalin.ui.iapi.grid;

import com.sytalin.core.api.grid.QProjection;
import com.sytalin.core.iapi.print.QCategoryPageable;
import com.dornelix.general.core.iapi.print.SubxPageable;

/**
 * A grid that is also pageable, so it can be printed page by page, with headers that can be
 * removed and later restored.
 */
public interface QMatrixGridPrintComponent<T extends QProjection> extends QInternalMatrixGridComponent<T>, QCategoryPageable, SubxPageable {

	/**
	 * Removes the row header.
	 */
	public void removeRowHeader();

	/**
	 * Removes the column header.
	 */
	public void removeColumnHeader();

	/**
	 * Restores the row header that was removed with removeRowHeader().
	 */
	public void restoreRowHeader();

	/**
	 * Restores the column header that was removed with removeColumnHeader().
	 */
	public void restoreColumnHeader();
}
