/*
 * Checked base exception for data link failures; each of its four constructors passes the message
 * and cause straight to Exception.
 */
package com.sytalin.datalink.core.api;

public class DataLinkException extends Exception {

	private static final long serialVersionUID = -3333338804727785590L;

	public DataLinkException() {
	}

	public DataLinkException(String message) {
		super(message);
	}

	public DataLinkException(String message, Throwable cause) {
		super(message, cause);
	}

	public DataLinkException(Throwable cause) {
		super(cause);
	}
	
	

}
