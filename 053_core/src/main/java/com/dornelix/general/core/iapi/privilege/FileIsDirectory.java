package com.dornelix.general.core.iapi.privilege;

import java.io.File;
import java.security.PrivilegedAction;

/**
 * File.isDirectory() of a file, as a privileged action.
 */
public class FileIsDirectory implements PrivilegedAction<Boolean>
{
	private final File file;

	public FileIsDirectory( final File file )
	{
		this.file = file;
	}

	@Override
	public Boolean run()
	{
		return Boolean.valueOf( file.isDirectory() );
	}
}
