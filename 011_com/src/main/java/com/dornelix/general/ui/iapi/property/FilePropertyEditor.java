package com.dornelix.general.ui.iapi.property;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class FilePropertyEditor extends
		AbstractFileBasedPropertyEditor<File> {

	/**
	 * True if full path (visibly) is to be displayed. False to only display the
	 * file name.
	 */
	protected boolean fullNames = false;

	public FilePropertyEditor() {
		// No file filters, and only the file name is displayed.
		this(null, false);
	}

	public FilePropertyEditor(boolean displayFullNames) {
		this(null, displayFullNames);
	}

	public FilePropertyEditor(FileFilter[] filters, boolean displayFullNames) {
		super(filters);
		fullNames = displayFullNames;
	}

	@Override
	public File convertFromFile(File file) {
		return file;
	}

	@Override
	public String convertToString(File t) {
		// With no file set, the editor shows an empty string.
		if (t == null)
			return "";
		else {
			// Affects display only: the full absolute path appears only when fullNames was set at
			// construction.
			return fullNames ? t.getAbsolutePath() : t.getName();
		}
	}
}
