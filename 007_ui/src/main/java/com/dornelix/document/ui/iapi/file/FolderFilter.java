package com.dornelix.document.ui.iapi.file;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Accepts folders only, for choosers that pick a folder.
 */
public class FolderFilter extends FileFilter
{
	@Override
	public boolean accept( final File file )
	{
		return file.isDirectory();
	}

	@Override
	public String getDescription()
	{
		return Messages.getString( "FolderFilter0" );
	}
}
