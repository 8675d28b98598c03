package com.dornelix.general.core.iapi.privilege;

import java.io.File;
import java.security.PrivilegedAction;

/**
 * File.exists() of a file, as a privileged action.
 */
public class FileExists implements PrivilegedAction<Boolean>
{
	private final File file;

	public FileExists( final File file )
	{
		this.file = file;
	}

	@Override
	public Boolean run()
	{
		return Boolean.valueOf( file.exists() );
	}
}
