/*
 * A file filter for .mht files, with a fixed extension and a description read from the localized
 * messages.
 */
package com.sytalin.core.iapi.file.filter;

import com.dornelix.general.core.iapi.file.AbstractSubxFileFilter;

public class MHTFileFilter extends AbstractSubxFileFilter
{
	@Override
	public String	getDescription()
	{
		return Messages.getString("MHTFileFilter0"); //$NON-NLS-1$
	}

	public String	getExtension()
	{
		return ".mht"; //$NON-NLS-1$
	}
}
