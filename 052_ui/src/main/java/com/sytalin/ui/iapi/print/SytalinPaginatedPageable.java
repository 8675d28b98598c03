package com.sytalin.ui.iapi.print;

import com.sytalin.core.iapi.print.SytalinPageable;
import com.dornelix.general.ui.iapi.print.SubxPaginatedComponent;

/**
 * Paginated pageable elements for Sytalin.
 */
public interface SytalinPaginatedPageable extends SytalinPageable, SubxPaginatedComponent {
}
