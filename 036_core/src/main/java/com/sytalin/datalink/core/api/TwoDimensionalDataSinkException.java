/*
 * Checked failure from a data sink; DataLink.process unwraps it from a RuntimeException and
 * rethrows it under this type.
 */
package com.sytalin.datalink.core.api;

public class TwoDimensionalDataSinkException extends DataLinkException {

	private static final long serialVersionUID = 6853214636460948441L;
	
	public TwoDimensionalDataSinkException(String message) {
		super(message);
	}

	public TwoDimensionalDataSinkException(String message, Throwable cause) {
		super(message, cause);
	}
}
