/*
 * Path field for Access databases whose extension pattern accepts mdb or accdb, keeping invalid
 * paths.
 */
package com.dornelix.jdbc.ui.odbc;

public class MSAccess2007FileField extends PathNameField{

	public MSAccess2007FileField() {
		super(null,"(mdb|accdb)",Messages.getString("MSAccess2007FileField_FileBrowserFileTypeLabel")); //$NON-NLS-1$ //$NON-NLS-2$
		field.setAllowInvalidFiles(true);
	}

}
