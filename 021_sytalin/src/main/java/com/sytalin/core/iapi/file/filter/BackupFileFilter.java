/*
 * A file filter for backup files whose description is a localized message filled with the
 * application name and the dotted backup extension.
 */
package com.sytalin.core.iapi.file.filter;

import com.sytalin.core.iapi.Globals;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.file.AbstractSubxFileFilter;

public class BackupFileFilter extends AbstractSubxFileFilter
{
	@Override
	public String	getDescription()
	{
		// Passes getExtension() rather than the raw global, so the description shows the extension
		// with its leading dot.
		return Printf.format(Messages.getString("BackupFileFilter0"), new Object[] { Globals.cApplicationName, getExtension() }); //$NON-NLS-1$
	}

	public String	getExtension()
	{
		return new StringBuilder(".").append(Globals.cBackupFileExtension).toString(); //$NON-NLS-1$
	}
}
