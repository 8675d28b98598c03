/*
 * A file filter for .xls workbooks, pairing a fixed extension with a description read from the
 * localized messages.
 */
package com.sytalin.core.iapi.file.filter;

import com.dornelix.general.core.iapi.file.AbstractSubxFileFilter;

public class ExcelFileFilter extends AbstractSubxFileFilter
{
	@Override
	public String	getDescription()
	{
		return Messages.getString("ExcelFileFilter0"); //$NON-NLS-1$
	}

	public String	getExtension()
	{
		return ".xls"; //$NON-NLS-1$
	}
}
