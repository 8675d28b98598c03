package com.dornelix.general.data.core.api;

import java.io.IOException;

/**
 * Exception accessing a two dimensional data source
 *
 */
public class TwoDimensionalDataSourceException extends IOException {

	/**
	 * Constructor
	 */
	public TwoDimensionalDataSourceException() {
		// As an IOException this is a checked exception, and any handler for IOException also
		// catches it.
		super();
	}

	/**
	 * Constructor
	 * 
	 * @param message detail message
	 */
	public TwoDimensionalDataSourceException(String message) {
		super(message);
	}

	/**
	 * Constructor
	 * 
	 * @param message detail message
	 * @param cause underlying cause
	 */
	public TwoDimensionalDataSourceException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Constructor
	 * 
	 * @param cause underlying cause
	 */
	public TwoDimensionalDataSourceException(Throwable cause) {
		// IOException takes its detail message from the cause's toString, or null if the cause is
		// null.
		super(cause);
	}

}
