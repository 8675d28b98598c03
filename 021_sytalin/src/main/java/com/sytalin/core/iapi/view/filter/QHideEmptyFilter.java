/*
 * Exposes one shared hide-empty filter, taken from HideEmptyFilter.instance() when the interface
 * is initialized.
 */
package com.sytalin.core.iapi.view.filter;

import com.sytalin.core.api.grid.ISpreadsheetFilter;
import com.sytalin.core.internal.view.filter.HideEmptyFilter;

public interface QHideEmptyFilter extends ISpreadsheetFilter {
	
	public static QHideEmptyFilter cInstance = HideEmptyFilter.instance();

}
