package com.dornelix.general.core.iapi.file;

/**
 * Something saved in the file dictionaries of the old file format.
 */
public interface Persistable
{
	void readFromFileDictionary( FileDictionary dictionary );

	void writeToFileDictionary( FileDictionary dictionary );
}
