/*
 * A file filter for the application's own document format, built from the configured file
 * extension and application name.
 */
package com.sytalin.core.iapi.file.filter;

import com.sytalin.core.iapi.Globals;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.file.AbstractSubxFileFilter;

public class NativeFileFilter extends AbstractSubxFileFilter
{
	/**
	 * Formatted once at class load and reused by every getDescription() call; unlike
	 * getExtension(), it is given the extension without a leading dot.
	 */
	private static final String	cDescription = Printf.format(Messages.getString("NativeFileFilter0"), //$NON-NLS-1$
																new Object[] { Globals.cApplicationName, Globals.cFileExtension });

	@Override
	public String	getDescription()
	{
		return cDescription;
	}

	public String	getExtension()
	{
		return new StringBuilder(".").append(Globals.cFileExtension).toString(); //$NON-NLS-1$
	}
}
