/*
 * Path field limited to picking folders: it builds a PathNameField with no action, extension or
 * description, then switches the chooser to directories only.
 */
package com.dornelix.jdbc.ui.iapi;

import javax.swing.JFileChooser;

/**
 * Field for selecting a directory
 * 
 *
 */
public class DirectoryFileField extends PathNameField {

	public DirectoryFileField() {
		super(null, null, null);

		field.setPattern(null, Messages.getString("DirectoryFileField_Folders"));
		field.setSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		
		field.alignButtonHorizontally();
	}
}
