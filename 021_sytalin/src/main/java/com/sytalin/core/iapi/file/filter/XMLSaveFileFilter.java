/*
 * A file filter for saving XML documents that uses the same XML extension as the open filter but
 * accepts only that configured extension, not plain .xml.
 */
package com.sytalin.core.iapi.file.filter;

import com.sytalin.core.iapi.Globals;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.file.AbstractSubxFileFilter;

import java.io.File;

public class XMLSaveFileFilter extends AbstractSubxFileFilter
{
	@Override
	public String	getDescription()
	{
		return Printf.format(Messages.getString("XMLSaveFileFilter0"), new Object[] { Globals.cApplicationName, getExtension() }); //$NON-NLS-1$
	}

	public String	getExtension()
	{
		return new StringBuilder(".").append(Globals.cXMLFileExtension).toString(); //$NON-NLS-1$
	}

	public boolean hasValidExtension(File inFile)
	{
		String name = inFile.getName().toLowerCase();
		
		// The suffix test is case-insensitive because both sides are lower-cased before
		// comparison.
		return name.endsWith(getExtension().toLowerCase());
	}
}
