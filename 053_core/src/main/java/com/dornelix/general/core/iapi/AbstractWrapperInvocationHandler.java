package com.dornelix.general.core.iapi;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * The handler of a proxy that wraps an object: equals, hashCode and toString answer for the
 * wrapped object (a proxy equals its object and other proxies of it), every other call goes to
 * handleInvoke.
 */
public abstract class AbstractWrapperInvocationHandler implements InvocationHandler
{
	protected abstract Object getWrapped();

	public abstract Object handleInvoke( Object proxy, Method method, Object[] args ) throws Throwable;

	public Object invoke( final Object proxy, final Method method, final Object[] args ) throws Throwable
	{
		if( method.getDeclaringClass() == Object.class )
		{
			switch( method.getName() )
			{
				case "equals":
					Object other = args[ 0 ];
					if( other != null && Proxy.isProxyClass( other.getClass() ) && Proxy.getInvocationHandler( other ) instanceof AbstractWrapperInvocationHandler )
						other = ( (AbstractWrapperInvocationHandler) Proxy.getInvocationHandler( other ) ).getWrapped();
					return Boolean.valueOf( getWrapped().equals( other ) );
				case "hashCode":
					return Integer.valueOf( getWrapped().hashCode() );
				case "toString":
					return "Wrapper of " + getWrapped();
				default:
					break;
			}
		}
		return handleInvoke( proxy, method, args );
	}
}
