/*
 * Unchecked exception with a message that only this package can construct.
 */
package com.sytalin.ui.internal.actions.manager;

public class MethodInvokeException extends RuntimeException {
	MethodInvokeException(final String msg) {
		super(msg);
	}
}
