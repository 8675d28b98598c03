/*
 * A file filter for .xlsx workbooks, with a fixed extension and a description taken from the
 * localized messages.
 */
package com.sytalin.core.iapi.file.filter;

import com.dornelix.general.core.iapi.file.AbstractSubxFileFilter;

public class Excel2007FileFilter extends AbstractSubxFileFilter
{
	@Override
	public String	getDescription()
	{
		return Messages.getString("Excel2007FileFilter_Description");
	}

	public String	getExtension()
	{
		return ".xlsx";
	}
}
