package com.dornelix.general.core.iapi.print;

import com.dornelix.general.core.api.print.XPageFormat;

import java.awt.Dimension;

/**
 * Content that prints itself on pages.
 */
public interface SubxPageable
{
	/**
	 * Called before the pages are counted for a print job.
	 */
	void beginPrintJob( XPageFormat inFormat );

	/**
	 * Called when the job is done.
	 */
	void endPrintJob( XPageFormat inFormat );

	/**
	 * @return Why the content cannot be printed with the format, or null when it can
	 */
	String canPrint( XPageFormat inFormat );

	int getNumberOfPages( XPageFormat inFormat );

	/**
	 * Lays the content out for the page (counted from 0).
	 * 
	 * @return The size the page's content takes
	 */
	Dimension prepareToPrintPage( int inPage, XPageFormat inFormat );
}
