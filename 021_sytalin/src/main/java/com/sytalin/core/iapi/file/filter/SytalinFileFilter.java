/*
 * A file filter that recognizes model files by their exact name instead of an extension, so
 * getExtension() returns an empty string.
 */
package com.sytalin.core.iapi.file.filter;

import com.dornelix.general.core.iapi.file.AbstractSubxFileFilter;

import java.io.File;

public class SytalinFileFilter extends AbstractSubxFileFilter
{
	@Override
	public boolean accept(File inFile)
	{
		// Directories always pass; any other file must be named exactly modelFile, with case
		// significant.
		if (inFile.isDirectory())
			return true;
		else
			return inFile.getName().equals("modelFile");
	}

	@Override
	public String getDescription()
	{
		return Messages.getString("QuantrixFileFilter0");
	}

	public String getExtension()
	{
		return "";
	}

	/**
	 * Unlike accept(), this lower-cases the name first, so ModelFile passes here but not in
	 * accept().
	 */
	public boolean hasValidExtension(File file)
	{
		return file.getName().toLowerCase().equals("modelfile");
	}
}
