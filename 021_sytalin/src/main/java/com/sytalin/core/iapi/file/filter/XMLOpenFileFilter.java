/*
 * A file filter for opening XML documents that accepts the application's own XML extension and
 * also plain .xml, comparing names case-insensitively.
 */
package com.sytalin.core.iapi.file.filter;

import com.sytalin.core.iapi.Globals;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.file.AbstractSubxFileFilter;

import java.io.File;

public class XMLOpenFileFilter extends AbstractSubxFileFilter
{
	@Override
	public String	getDescription()
	{
		return Printf.format(Messages.getString("XMLOpenFileFilter0"), new Object[] { Globals.cApplicationName, getExtension() }); //$NON-NLS-1$
	}

	public String	getExtension()
	{
		return new StringBuilder(".").append(Globals.cXMLFileExtension).toString(); //$NON-NLS-1$
	}

	public boolean hasValidExtension(File inFile)
	{
		String name = inFile.getName().toLowerCase();
		
		// Both the file name and the configured extension are lower-cased, so a file ending in
		// .XML still matches, and plain .xml is accepted even when it differs from the configured
		// extension.
		if (name.endsWith(getExtension().toLowerCase()) ||
				name.endsWith(".xml")) //$NON-NLS-1$
			return true;
		else
			return false;
	}
}
