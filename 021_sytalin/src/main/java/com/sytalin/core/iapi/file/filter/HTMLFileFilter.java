/*
 * Describes HTML exports: its description comes from the filter package's texts, and new files get
 * ".html".
 */
package com.sytalin.core.iapi.file.filter;

import com.dornelix.general.core.iapi.file.AbstractSubxFileFilter;

public class HTMLFileFilter extends AbstractSubxFileFilter
{
	@Override
	public String getDescription()
	{
		return Messages.getString( "HTMLFileFilter0" ); //$NON-NLS-1$
	}

	public String getExtension()
	{
		return ".html"; //$NON-NLS-1$
	}
}
