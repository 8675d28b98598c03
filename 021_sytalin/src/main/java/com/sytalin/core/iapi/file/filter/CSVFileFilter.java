/*
 * A file filter for .csv files, with a fixed extension and a description taken from the localized
 * messages.
 */
package com.sytalin.core.iapi.file.filter;

import com.dornelix.general.core.iapi.file.AbstractSubxFileFilter;

public class CSVFileFilter extends AbstractSubxFileFilter
{
	public String	getExtension()
	{
		return ".csv"; //$NON-NLS-1$
	}

	@Override
	public String	getDescription()
	{
		return Messages.getString("CSVFileFilter0"); //$NON-NLS-1$
	}
}
