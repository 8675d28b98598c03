package com.dornelix.general.core.iapi.file;

import java.io.File;

/**
 * Something stored in or read from a file.
 */
public interface IHasFile
{
	File getFile();

	public interface Mutable extends IHasFile
	{
		void setFile( File file );
	}
}
