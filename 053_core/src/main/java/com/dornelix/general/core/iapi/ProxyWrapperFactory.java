package com.dornelix.general.core.iapi;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Wraps objects in proxies that implement all their interfaces and pass calls through the
 * handler getHandler gives.
 */
public abstract class ProxyWrapperFactory<T>
{
	protected abstract InvocationHandler getHandler( T wrapped );

	@SuppressWarnings( "unchecked" )
	public T wrap( final T object )
	{
		final Set<Class<?>> interfaces = new LinkedHashSet<Class<?>>();
		for( Class<?> c = object.getClass(); c != null; c = c.getSuperclass() )
			for( final Class<?> i : c.getInterfaces() )
				interfaces.add( i );
		return (T) Proxy.newProxyInstance( object.getClass().getClassLoader(), interfaces.toArray( new Class<?>[ 0 ] ), getHandler( object ) );
	}
}
