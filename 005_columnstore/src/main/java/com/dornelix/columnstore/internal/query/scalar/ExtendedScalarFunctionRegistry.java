package com.dornelix.columnstore.internal.query.scalar;

import com.dornelix.columnstore.api.query.scalar.XExtendedScalarRegistry;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The registry behind XExtendedScalarRegistry.cInstance. Names match regardless of letter case,
 * as function names do in query text; the entry keeps the name as registered.
 */
public class ExtendedScalarFunctionRegistry implements XExtendedScalarRegistry
{
	private final Map<String,XScalarFunctionEntry> entries = new ConcurrentHashMap<String,XScalarFunctionEntry>();

	public XScalarFunctionEntry find( final String name )
	{
		return entries.get( name.toUpperCase( Locale.ROOT ) );
	}

	/**
	 * Replaces a function of the same name. The method must be static: generated queries call it
	 * through its class.
	 */
	public void registerFunction( final String name, final Method method )
	{
		if( !Modifier.isStatic( method.getModifiers() ) )
			throw new IllegalArgumentException( "Scalar function must be a static method: " + method );
		entries.put( name.toUpperCase( Locale.ROOT ), new XScalarFunctionEntry()
		{
			public String getName()
			{
				return name;
			}

			public Method getMethod()
			{
				return method;
			}
		} );
	}

	public boolean unregisterFunction( final String name )
	{
		return entries.remove( name.toUpperCase( Locale.ROOT ) ) != null;
	}
}
