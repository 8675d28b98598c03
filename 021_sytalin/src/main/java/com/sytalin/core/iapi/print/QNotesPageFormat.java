package com.sytalin.core.iapi.print;

import com.dornelix.general.core.api.factory.IFactory;

/**
 * Page format for printing notes.
 *
 */
public interface QNotesPageFormat extends QPageFormat {
	
	/**
	 * Default factory, taken from SytalinNotesPageFormat.
	 */
	static Factory cFactory = new SytalinNotesPageFormat.Factory();

	/**
	 * Is there an indicator placed in the spreadsheet to tell the user
	 * the name of the cell that the note is placed on?
	 */
	boolean isShowCellNames();
	
	/**
	 * Setter for isShowCellNames.
	 */
	void setShowCellNames(boolean show);
	
	/**
	 * Is notes on the pageaxis to be shown?
	 */
	boolean isShowPageAxisNotes();
	
	/**
	 * Whether to show notes on the pageaxis.
	 */
	void setShowPageAxisNotes(boolean show);
	
	/**
	 * Whether to show notes on the spreadsheet.
	 */
	void setShowSpreadsheetNotes(boolean show);
	
	
	/**
	 *  Clones this object and returns a brand new copy.
	 */
	public QNotesPageFormat clone();


	public static interface Factory extends IFactory<QNotesPageFormat> {
		
		/**
		 * Builds a format with or without an IPageFormatSource.
		 */
		public QNotesPageFormat create();
		
		public QNotesPageFormat create(IPageFormatSource source);
		
	}
	

}
