/*
 * Path field limited to the xls extension, with invalid paths still accepted.
 */
package com.dornelix.jdbc.ui.odbc;

public class MSExcelFileField extends PathNameField{

    public MSExcelFileField() {
        super(null,"xls",Messages.getString("MSExcelFileField1")); //$NON-NLS-1$ //$NON-NLS-2$
        field.setAllowInvalidFiles(true);
    }

}
