package com.dornelix.general.core.iapi;

import com.dornelix.general.core.api.SubxPublicCloneable;
import com.dornelix.general.core.iapi.privilege.Priv;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.AccessController;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Keeps object graphs intact while they are deep-copied: within one pass (begin() to the matching
 * end(), nestable, one per thread) every object is cloned at most once, and references between
 * cloned objects can be pointed at their clones. Each clone() implementation records its copy
 * with {@link #clone(Object, Object)}.
 */
public final class XCloneContext
{
	public static final XCloneContext cInstance = new XCloneContext();

	/**
	 * Copies the state of the original into a fresh clone, after the clone has been recorded.
	 */
	public interface Cloner<T>
	{
		public void cloneObjectState( T clone );
	}

	private static final class Pass
	{
		int depth;
		final Map<Object,Object> clones = new IdentityHashMap<Object,Object>();
	}

	private final ThreadLocal<Pass> pass = ThreadLocal.withInitial( Pass::new );

	private XCloneContext()
	{
	}

	public void begin()
	{
		pass.get().depth++;
	}

	/**
	 * Ends the pass begun last; the outermost end forgets the clones.
	 */
	public void end()
	{
		final Pass current = pass.get();
		if( --current.depth <= 0 )
			pass.remove();
	}

	/**
	 * The clone of the original in this pass, made now (through its public clone()) if it has none
	 * yet. Null gives null.
	 */
	@SuppressWarnings( "unchecked" )
	public <T> T clone( final Object original )
	{
		if( original == null )
			return null;
		begin();
		try
		{
			final Object done = pass.get().clones.get( original );
			if( done != null )
				return (T) done;
			final Object copy;
			if( original instanceof SubxPublicCloneable )
				copy = ( (SubxPublicCloneable) original ).clone();
			else
			{
				final Method method = original.getClass().getMethod( "clone" );
				AccessController.doPrivileged( Priv.setAccessible( method ) );
				copy = method.invoke( original );
			}
			pass.get().clones.put( original, copy );
			return (T) copy;
		}
		catch( final InvocationTargetException e )
		{
			throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new IllegalStateException( e.getCause() );
		}
		catch( final ReflectiveOperationException e )
		{
			throw new IllegalArgumentException( "Cannot clone " + original.getClass().getName(), e );
		}
		finally
		{
			end();
		}
	}

	/**
	 * Records the copy as the clone of the original in this pass and returns it.
	 */
	@SuppressWarnings( "unchecked" )
	public <T> T clone( final Object original, final Object copy )
	{
		begin();
		try
		{
			pass.get().clones.put( original, copy );
			return (T) copy;
		}
		finally
		{
			end();
		}
	}

	/**
	 * Records the copy, then lets the cloner fill in its state, so that objects it clones in turn
	 * find this copy.
	 */
	@SuppressWarnings( "unchecked" )
	public <T> T clone( final Object original, final Object copy, final Cloner<T> cloner )
	{
		begin();
		try
		{
			clone( original, copy );
			cloner.cloneObjectState( (T) copy );
			return (T) copy;
		}
		finally
		{
			end();
		}
	}

	/**
	 * The clone of the original made in this pass. Without one: the original itself when
	 * keepOriginal (a reference out of the copied graph, such as a projection's matrix), else null
	 * (a link the copy must not share, such as a parent).
	 */
	@SuppressWarnings( "unchecked" )
	public <T> T getCloned( final Object original, final boolean keepOriginal )
	{
		final Object done = original == null ? null : pass.get().clones.get( original );
		if( done != null )
			return (T) done;
		return keepOriginal ? (T) original : null;
	}
}
