package com.dornelix.general.core.api.context;

import java.io.File;

/**
 * Asks for the replacement of a file that cannot be found or read.
 */
public interface IFileFinderContext
{
	/**
	 * The file to use instead of file, or null when none was chosen.
	 */
	public File findReplacementFile( File file );
}
