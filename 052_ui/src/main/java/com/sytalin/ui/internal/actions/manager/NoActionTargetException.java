/*
 * Unchecked exception carrying a message that any class may construct.
 */
package com.sytalin.ui.internal.actions.manager;

public class NoActionTargetException extends RuntimeException {
	public NoActionTargetException(final String msg)

	{
		super(msg);

	}
}
