package com.sytalin.scripting.core.api;

import java.io.IOException;

/**
 * This exception is thrown when there is a problem with a URL linked library either in a
 * parse or while loading the linked content
 * 
 *
 */
public class URLLinkException extends Exception {

	private QScriptLibrary library;

	public URLLinkException(QScriptLibrary library, IOException error) {
		super(error);
		this.library = library;
	}

	public String getURL() {
		// The URL is read from the library at call time; a null library makes this throw
		// NullPointerException.
		return library.getLinkedURL();
	}

	public QScriptLibrary getLibrary() {
		return library;
	}
}
