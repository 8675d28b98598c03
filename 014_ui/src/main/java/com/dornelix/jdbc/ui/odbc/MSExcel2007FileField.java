/*
 * Path field for Excel workbooks, where the pattern xls[xmb]? accepts xls, xlsx, xlsm and xlsb.
 */
package com.dornelix.jdbc.ui.odbc;

public class MSExcel2007FileField extends PathNameField {
	
	public MSExcel2007FileField() {
	        super(null, "xls[xmb]?",Messages.getString("MSExcelFileField_FileBrowserFileTypeLabel")); //$NON-NLS-1$ //$NON-NLS-2$
	        field.setAllowInvalidFiles(true);
	}
}
