package com.dornelix.update.core.api;

public interface XFileUpdate {

	/**
	 * Indicates whether the file to be replaced, should be zipped on unpacked or should be treated as a simple file.
	 */
	public boolean isUnpack();
	
	/**
	 * The relative path within the module to replace the file with.
	 */
	public String getRelativePath();
	
}
