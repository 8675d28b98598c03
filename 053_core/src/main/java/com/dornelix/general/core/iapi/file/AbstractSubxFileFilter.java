package com.dornelix.general.core.iapi.file;

import java.io.File;
import java.util.Locale;

import javax.swing.filechooser.FileFilter;

/**
 * A file chooser filter for one extension, matched without regard to case.
 */
public abstract class AbstractSubxFileFilter extends FileFilter implements java.io.FileFilter
{
	/**
	 * @return the extension with its dot, such as ".csv"
	 */
	public abstract String getExtension();

	public boolean hasValidExtension( final File file )
	{
		return file.getName().toLowerCase( Locale.ROOT ).endsWith( getExtension().toLowerCase( Locale.ROOT ) );
	}

	/**
	 * Accepts folders, to move through them, and files with the extension.
	 */
	@Override
	public boolean accept( final File file )
	{
		return file.isDirectory() || hasValidExtension( file );
	}
}
