/*
 * Path field limited to the mdb extension, with invalid paths still accepted.
 */
package com.dornelix.jdbc.ui.odbc;

public class MSAccessFileField extends PathNameField{

    public MSAccessFileField() {
        super(null,"mdb",Messages.getString("MSAccessFileField1")); //$NON-NLS-1$ //$NON-NLS-2$
        field.setAllowInvalidFiles(true);
    }

}
