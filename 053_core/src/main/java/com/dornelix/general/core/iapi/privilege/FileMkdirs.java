package com.dornelix.general.core.iapi.privilege;

import java.io.File;
import java.security.PrivilegedAction;

/**
 * File.mkdirs() of a file, as a privileged action.
 */
public class FileMkdirs implements PrivilegedAction<Boolean>
{
	private final File file;

	public FileMkdirs( final File file )
	{
		this.file = file;
	}

	@Override
	public Boolean run()
	{
		return Boolean.valueOf( file.mkdirs() );
	}
}
