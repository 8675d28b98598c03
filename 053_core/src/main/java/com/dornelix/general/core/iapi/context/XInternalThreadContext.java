package com.dornelix.general.core.iapi.context;

import com.dornelix.general.core.api.context.XThreadContext;
import com.dornelix.general.core.internal.context.ThreadContext;

/**
 * Pushing and popping a thread's context objects, and carrying them over to another thread
 * through a snapshot.
 */
public interface XInternalThreadContext extends XThreadContext
{
	public static final XInternalThreadContext cInstance = ThreadContext.instance();

	/** The objects one thread had when the snapshot was taken. */
	public interface Snapshot
	{
	}

	public <T> void push( Class<T> type, T value );

	/** Removes the latest object pushed for type. */
	public void pop( Class<?> type );

	/** The objects the calling thread has now, the latest one of each type. */
	public Snapshot getSnapshot();

	/** Pushes the snapshot's objects on the calling thread. */
	public void push( Snapshot snapshot );

	/** Pops what push(snapshot) pushed. */
	public void pop( Snapshot snapshot );
}
