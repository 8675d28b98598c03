package com.sytalin.scripting.core.api;

import java.io.IOException;

/**
 * This exception is thrown when trying to perform a directory based operation on a file instead
 * of a directory.
 *
 */
public class NotADirectoryException extends IOException {

	/**
	 * The path is passed as the exception message, so the message is the offending path.
	 */
	public NotADirectoryException(String path) {
		super(path);
	}

}
