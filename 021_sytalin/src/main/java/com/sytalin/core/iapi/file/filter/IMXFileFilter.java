/*
 * A file filter for .imx files, with a fixed extension and a description looked up in the
 * localized messages.
 */
package com.sytalin.core.iapi.file.filter;

import com.dornelix.general.core.iapi.file.AbstractSubxFileFilter;

public class IMXFileFilter extends AbstractSubxFileFilter
{
	@Override
	public String	getDescription()
	{
		return Messages.getString("IMXFileFilter0"); //$NON-NLS-1$
	}

	public String	getExtension()
	{
		return ".imx"; //$NON-NLS-1$
	}
}
