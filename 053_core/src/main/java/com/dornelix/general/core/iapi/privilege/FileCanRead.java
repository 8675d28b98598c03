package com.dornelix.general.core.iapi.privilege;

import java.io.File;
import java.security.PrivilegedAction;

/**
 * File.canRead() of a file, as a privileged action.
 */
public class FileCanRead implements PrivilegedAction<Boolean>
{
	private final File file;

	public FileCanRead( final File file )
	{
		this.file = file;
	}

	@Override
	public Boolean run()
	{
		return Boolean.valueOf( file.canRead() );
	}
}
