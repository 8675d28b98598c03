package com.dornelix.general.core.api.context;

import com.dornelix.general.core.api.operation.IOperation;
import com.dornelix.general.core.internal.context.ThreadContext;

/**
 * Objects that code running on a thread can look up by type, such as the dialog that asks the
 * user for a password or a missing file. Each type has a stack per thread: the latest object
 * pushed is the one found.
 */
public interface XThreadContext
{
	public static final XThreadContext cInstance = ThreadContext.instance();

	/**
	 * The object of type the thread has, or else the default implementation registered for
	 * type, or null.
	 */
	public <T> T getContextObject( Class<T> type );

	/**
	 * Runs the operation with value as the thread's object of type, then restores the previous
	 * one.
	 */
	public <T, R> R performWithContext( Class<T> type, T value, IOperation<R> operation );
}
