package com.dornelix.general.core.api.notification;

import com.dornelix.general.core.iapi.privilege.Priv;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.security.AccessController;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Holds a listener weakly, so that registering it does not keep it alive. {@link #create} makes a
 * proxy with every interface of the listener; two proxies for the same listener are equal, so a
 * second one removes the first. Once the listener is collected calls do nothing and notifiers
 * drop the proxy. Subclasses hold their own weak reference and implement the listener themselves.
 */
public class WeakReferenceListener implements IListener
{
	protected WeakReferenceListener()
	{
	}

	@SuppressWarnings( "unchecked" )
	public static <T extends IListener> T create( final T listener )
	{
		if (listener == null || Proxy.isProxyClass( listener.getClass() ) && Proxy.getInvocationHandler( listener ) instanceof Handler)
			return listener;
		final Set<Class<?>> interfaces = new LinkedHashSet<Class<?>>();
		for (Class<?> c = listener.getClass(); c != null; c = c.getSuperclass())
			collectInterfaces( c, interfaces );
		return (T) Proxy.newProxyInstance( listener.getClass().getClassLoader(), interfaces.toArray( new Class<?>[interfaces.size()] ), new Handler( listener ) );
	}

	private static void collectInterfaces( final Class<?> c, final Set<Class<?>> into )
	{
		for (Class<?> i : c.getInterfaces())
			if (into.add( i ))
				collectInterfaces( i, into );
	}

	/**
	 * @return true if the listener is a weak proxy whose listener is gone
	 */
	static boolean isCollected( final Object listener )
	{
		return Proxy.isProxyClass( listener.getClass() ) && Proxy.getInvocationHandler( listener ) instanceof Handler
				&& ((Handler) Proxy.getInvocationHandler( listener )).reference.get() == null;
	}

	private static class Handler implements InvocationHandler
	{
		private final WeakReference<Object> reference;
		private final int hash;

		Handler( final Object listener )
		{
			reference = new WeakReference<Object>( listener );
			hash = System.identityHashCode( listener );
		}

		public Object invoke( final Object proxy, final Method method, final Object[] args ) throws Throwable
		{
			final String name = method.getName();
			if (name.equals( "equals" ) && args != null && args.length == 1 && method.getParameterTypes()[0] == Object.class)
			{
				final Object other = args[0];
				if (other == proxy)
					return Boolean.TRUE;
				if (other == null || !Proxy.isProxyClass( other.getClass() ) || !(Proxy.getInvocationHandler( other ) instanceof Handler))
					return Boolean.FALSE;
				final Object mine = reference.get();
				return Boolean.valueOf( mine != null && mine == ((Handler) Proxy.getInvocationHandler( other )).reference.get() );
			}
			if (name.equals( "hashCode" ) && (args == null || args.length == 0))
				return Integer.valueOf( hash );
			final Object target = reference.get();
			if (name.equals( "toString" ) && (args == null || args.length == 0))
				return "weak " + target;
			if (target == null)
				return defaultValue( method.getReturnType() );
			try
			{
				if (!method.canAccess( target ))
					AccessController.doPrivileged( Priv.setAccessible( method ) );
				return method.invoke( target, args );
			}
			catch (InvocationTargetException e)
			{
				throw e.getCause();
			}
		}
	}

	private static Object defaultValue( final Class<?> type )
	{
		if (!type.isPrimitive() || type == void.class)
			return null;
		if (type == boolean.class)
			return Boolean.FALSE;
		if (type == char.class)
			return Character.valueOf( (char) 0 );
		return java.lang.reflect.Array.get( java.lang.reflect.Array.newInstance( type, 1 ), 0 );
	}
}
