/*
 * Gives each thread its own stacks of context objects, one stack per type, where the most recently
 * pushed object is the current one. getContextObject falls back to the service registry when
 * nothing is pushed for a type. Each push must be matched by a pop on the same thread;
 * performWithContext does this around an operation, even when the operation throws. A snapshot
 * captures only the top object per type, so it can be pushed again later and popped again as a
 * group.
 */
package com.dornelix.general.core.internal.context;

import com.dornelix.general.core.api.XServiceProviderRegistry;
import com.dornelix.general.core.api.operation.IOperation;
import com.dornelix.general.core.iapi.context.XInternalThreadContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Keeps, for each thread, a stack of context objects per type.
 */
public final class ThreadContext implements XInternalThreadContext
{
	private static final ThreadContext cInstance = new ThreadContext();

	/**
	 * Each thread gets its own map on first use. Objects are added with addFirst, so getFirst is
	 * always the top of a stack.
	 */
	private final ThreadLocal<Map<Class<?>, LinkedList<Object>>> stacks = ThreadLocal.withInitial( HashMap::new );

	private ThreadContext()
	{
	}

	public static ThreadContext instance()
	{
		return cInstance;
	}

	private static final class SnapshotImpl implements Snapshot
	{
		final Map<Class<?>, Object> objects;

		SnapshotImpl( final Map<Class<?>, Object> objects )
		{
			this.objects = objects;
		}
	}

	@Override
	public <T> T getContextObject( final Class<T> type )
	{
		final LinkedList<Object> stack = stacks.get().get( type );
		if( stack != null && !stack.isEmpty() )
			return type.cast( stack.getFirst() );
		// This is reached only when this thread has nothing pushed for the type.
		return XServiceProviderRegistry.INSTANCE.getService( type );
	}

	@Override
	public <T, R> R performWithContext( final Class<T> type, final T value, final IOperation<R> operation )
	{
		push( type, value );
		try
		{
			return operation.perform();
		}
		finally
		{
			pop( type );
		}
	}

	@Override
	public <T> void push( final Class<T> type, final T value )
	{
		stacks.get().computeIfAbsent( type, t -> new LinkedList<Object>() ).addFirst( value );
	}

	@Override
	public void pop( final Class<?> type )
	{
		final Map<Class<?>, LinkedList<Object>> map = stacks.get();
		final LinkedList<Object> stack = map.get( type );
		if( stack == null || stack.isEmpty() )
			throw new IllegalStateException( "Nothing pushed for " + type.getName() );
		stack.removeFirst();
		// Removing emptied stacks keeps getSnapshot from calling getFirst on an empty list.
		if( stack.isEmpty() )
			map.remove( type );
	}

	@Override
	public Snapshot getSnapshot()
	{
		final Map<Class<?>, Object> objects = new HashMap<Class<?>, Object>();
		for( final Map.Entry<Class<?>, LinkedList<Object>> e : stacks.get().entrySet() )
			objects.put( e.getKey(), e.getValue().getFirst() );
		return new SnapshotImpl( objects );
	}

	@Override
	@SuppressWarnings( { "unchecked", "rawtypes" } )
	public void push( final Snapshot snapshot )
	{
		for( final Map.Entry<Class<?>, Object> e : ( (SnapshotImpl) snapshot ).objects.entrySet() )
			push( (Class) e.getKey(), e.getValue() );
	}

	@Override
	public void pop( final Snapshot snapshot )
	{
		// Each type in the snapshot is popped once. This must follow push(snapshot) on the same
		// thread; otherwise it removes whatever is on top, or throws IllegalStateException for a
		// type that has nothing pushed.
		final List<Class<?>> types = new ArrayList<Class<?>>( ( (SnapshotImpl) snapshot ).objects.keySet() );
		for( final Class<?> type : types )
			pop( type );
	}
}
