package com.dornelix.general.core.iapi.privilege;

import com.dornelix.framework.Element;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.PrivilegedAction;

/**
 * Actions that read system properties, create extensions and reflect, to be run through
 * AccessController.doPrivileged or doPrivileged here. A checked exception inside an action comes
 * out wrapped in a RuntimeException.
 */
public final class Priv
{
	private Priv()
	{
	}

	/** Runs the action and gives its result. */
	public static <T> T doPrivileged( final PrivilegedAction<T> action )
	{
		return action.run();
	}

	/** True when the property is "true", ignoring case. */
	public static PrivilegedAction<Boolean> getBooleanSystemProperty( final String name )
	{
		return getBooleanSystemProperty( name, false );
	}

	/** The property as "true" or "false", ignoring case; anything else gives defaultValue. */
	public static PrivilegedAction<Boolean> getBooleanSystemProperty( final String name, final boolean defaultValue )
	{
		return () ->
		{
			final String value = System.getProperty( name );
			if( value == null )
				return Boolean.valueOf( defaultValue );
			if( "true".equalsIgnoreCase( value.trim() ) )
				return Boolean.TRUE;
			if( "false".equalsIgnoreCase( value.trim() ) )
				return Boolean.FALSE;
			return Boolean.valueOf( defaultValue );
		};
	}

	public static PrivilegedAction<String> getSystemProperty( final String name )
	{
		return () -> System.getProperty( name );
	}

	public static PrivilegedAction<String> getSystemProperty( final String name, final String defaultValue )
	{
		return () -> System.getProperty( name, defaultValue );
	}

	/** Creates the object of the class the element's attribute names. */
	@SuppressWarnings( "unchecked" )
	public static <T> PrivilegedAction<T> createExecutableExtension( final Element element, final String attribute )
	{
		return () ->
		{
			try
			{
				return (T) element.createExecutableExtension( attribute );
			}
			catch( final ReflectiveOperationException e )
			{
				throw new RuntimeException( "Could not create " + element.getAttribute( attribute ), e );
			}
		};
	}

	/** Loads the class the element's attribute names. */
	public static PrivilegedAction<Class<?>> getClassAttribute( final Element element, final String attribute )
	{
		return () ->
		{
			try
			{
				return element.getClassAttribute( attribute );
			}
			catch( final ClassNotFoundException e )
			{
				throw new RuntimeException( e );
			}
		};
	}

	public static PrivilegedAction<Field[]> getDeclaredFields( final Class<?> type )
	{
		return type::getDeclaredFields;
	}

	public static PrivilegedAction<Field> getDeclaredField( final Class<?> type, final String name )
	{
		return () ->
		{
			try
			{
				return type.getDeclaredField( name );
			}
			catch( final NoSuchFieldException e )
			{
				throw new RuntimeException( e );
			}
		};
	}

	public static PrivilegedAction<Method[]> getDeclaredMethods( final Class<?> type )
	{
		return type::getDeclaredMethods;
	}

	public static PrivilegedAction<Method> getDeclaredMethod( final Class<?> type, final String name, final Class<?>... parameterTypes )
	{
		return () ->
		{
			try
			{
				return type.getDeclaredMethod( name, parameterTypes );
			}
			catch( final NoSuchMethodException e )
			{
				throw new RuntimeException( e );
			}
		};
	}

	public static PrivilegedAction<Method[]> getMethods( final Class<?> type )
	{
		return type::getMethods;
	}

	public static PrivilegedAction<Void> setAccessible( final AccessibleObject object )
	{
		return () ->
		{
			object.setAccessible( true );
			return null;
		};
	}
}
