/*
 * Checked exception for update failures, optionally wrapping the I/O error behind them.
 */
package com.dornelix.update.core.api;

import java.io.IOException;

public class UpdateException extends Exception {

	public UpdateException(String reason) {
		super(reason);
	}

	public UpdateException(String reason, IOException e) {
		super(reason, e);
	}
	
}
