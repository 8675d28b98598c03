/*
 * Unchecked exception built either from a message or from a wrapped cause.
 */
package com.dornelix.scripting.core.api;

public class ScriptExecutionError extends RuntimeException {

	public ScriptExecutionError(String message) {
		super(message);
	}

	public ScriptExecutionError(Throwable cause) {
		super(cause);
	}
}
