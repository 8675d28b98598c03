package com.dornelix.general.core.iapi.print;

import com.dornelix.general.core.api.print.XPageFormat;

/**
 * Collects the contents of a print job.
 */
public interface PageableCollection
{
	/**
	 * Adds content, to be printed with the format after the contents added before.
	 */
	void addPageable( SubxPageable inPageable, XPageFormat inFormat );
}
