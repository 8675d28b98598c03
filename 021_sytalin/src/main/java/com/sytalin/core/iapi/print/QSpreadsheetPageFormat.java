/*
 * Spreadsheet page format that adds nothing to QMatrixGridPageFormat except clone narrowed to its
 * own type and its own Factory, whose default instance is a SpreadsheetPageFormat.Factory.
 */
package com.sytalin.core.iapi.print;

import com.dornelix.general.core.api.factory.IFactory;

/**
 * Common page setup flags for Sytalin Views.
 *
 */
public interface QSpreadsheetPageFormat extends QMatrixGridPageFormat {
	
	static Factory cFactory = new SpreadsheetPageFormat.Factory();

	@Override
	public QSpreadsheetPageFormat clone();
	
	/**The factory interface.
	 *
	 */
	public static interface Factory extends IFactory<QSpreadsheetPageFormat> {
		
		public QSpreadsheetPageFormat create();
		
		public QSpreadsheetPageFormat create(IPageFormatSource source);
		
	}
	
}
