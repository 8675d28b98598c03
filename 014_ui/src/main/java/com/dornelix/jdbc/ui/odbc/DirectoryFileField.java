/*
 * Path field that picks folders rather than files. The folders label comes from the message
 * bundle.
 */
package com.dornelix.jdbc.ui.odbc;

import javax.swing.JFileChooser;

public class DirectoryFileField extends PathNameField{
   
   
    public DirectoryFileField() {
    	super(null,null,null);
    	field.setPattern(null, Messages.getString("DirectoryFileField_Folders")); //$NON-NLS-1$
        field.setSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        // Paths that do not point to an existing directory are still accepted.
        field.setAllowInvalidFiles(true);

       
    }



}
