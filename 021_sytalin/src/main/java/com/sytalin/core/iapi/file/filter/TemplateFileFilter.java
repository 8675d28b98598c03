/*
 * A file filter for template files, using the dotted template extension and a description filled
 * with the application name and that extension.
 */
package com.sytalin.core.iapi.file.filter;

import com.sytalin.core.iapi.Globals;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.file.AbstractSubxFileFilter;

public class TemplateFileFilter extends AbstractSubxFileFilter
{
	public String	getExtension()
	{
		return new StringBuilder(".").append(Globals.cTemplateFileExtension).toString(); //$NON-NLS-1$
	}

	@Override
	public String	getDescription()
	{
		// Uses getExtension(), so the description shows the extension with its leading dot.
		return Printf.format(Messages.getString("TemplateFileFilter0"), new Object[] { Globals.cApplicationName, getExtension() }); //$NON-NLS-1$
	}
}
