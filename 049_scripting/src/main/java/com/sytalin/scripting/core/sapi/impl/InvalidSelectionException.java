/*
 * Script execution error for a selection that cannot be used; it carries only a message.
 */
package com.sytalin.scripting.core.sapi.impl;

import com.dornelix.scripting.core.api.ScriptExecutionError;

public class InvalidSelectionException extends ScriptExecutionError {

	public InvalidSelectionException(String string) {
		super(string);
	}
}
