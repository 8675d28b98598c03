package com.dornelix.general.core.internal.property;

import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.MultipleValueException;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.iapi.property.IGenericPropertyStore;
import com.dornelix.general.core.iapi.property.PropertyException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A property read and written through the bean methods of its target: get&lt;Name&gt; or
 * is&lt;Name&gt;, set&lt;Name&gt; and canSet&lt;Name&gt;. The methods are looked up on the target
 * interface first, then on the target's own class.
 */
public final class BeanProperty<T extends IPropertyObject, V> extends AbstractProperty<T, V>
{
	private static final Map<Class<?>, Map<String, BeanProperty<?, ?>>> cProperties = new ConcurrentHashMap<Class<?>, Map<String, BeanProperty<?, ?>>>();

	private final Class<T> targetClass;
	private final String suffix;
	private final Map<Class<?>, Method[]> accessors = new ConcurrentHashMap<Class<?>, Method[]>();

	private BeanProperty( final Class<T> targetClass, final String name, final Class<V> valueClass )
	{
		super( name, valueClass );
		this.targetClass = targetClass;
		this.suffix = name.isEmpty() ? name : Character.toUpperCase( name.charAt( 0 ) ) + name.substring( 1 );
	}

	@SuppressWarnings( "unchecked" )
	public static <T extends IPropertyObject, V> XProperty<T, V> create( final Class<T> targetClass, final String name, final Class<V> valueClass )
	{
		return (XProperty<T, V>) cProperties.computeIfAbsent( targetClass, key -> new ConcurrentHashMap<String, BeanProperty<?, ?>>() )
			.computeIfAbsent( name, key -> new BeanProperty<T, V>( targetClass, name, valueClass ) );
	}

	public Class<T> getTargetClass()
	{
		return targetClass;
	}

	public V get( final T target ) throws MultipleValueException
	{
		final Method getter = accessors( target )[0];
		if( getter == null )
		{
			if( getValueClass() == Void.class )
				return null;
			if( target instanceof IGenericPropertyStore.Mutable )
				return cast( store( target ).get( this, store( target ).getDefaultValue( this ) ) );
			throw new PropertyException( "No getter for " + this + " on " + target.getClass().getName() );
		}
		return cast( invoke( getter, target ) );
	}

	public void set( final T target, final V value )
	{
		final Method setter = accessors( target )[1];
		if( setter == null && target instanceof IGenericPropertyStore.Mutable )
		{
			store( target ).set( this, value );
			return;
		}
		if( setter == null )
			throw new PropertyException( "No setter for " + this + " on " + target.getClass().getName() );
		if( value == null && setter.getParameterTypes()[0].isPrimitive() )
			throw new PropertyException( "Null value for " + this );
		try
		{
			invoke( setter, target, value );
		}
		catch( final MultipleValueException e )
		{
			throw new PropertyException( e.getMessage(), e );
		}
	}

	/**
	 * With a canSet&lt;Name&gt; method its answer, else whether there is a setter.
	 */
	public boolean canSet( final T target )
	{
		if( target == null )
			return false;
		final Method[] accessors = accessors( target );
		final Method canSet = accessors[2];
		try
		{
			if( canSet != null )
				return Boolean.TRUE.equals( invoke( canSet, target ) );
		}
		catch( final MultipleValueException e )
		{
			return false;
		}
		return accessors[1] != null || target instanceof IGenericPropertyStore.Mutable && store( target ).canSet( this );
	}

	/**
	 * The generic store of a target that has no bean methods for the property: it holds the
	 * property among its values.
	 */
	@SuppressWarnings( "unchecked" )
	private IGenericPropertyStore.Mutable<T> store( final T target )
	{
		return (IGenericPropertyStore.Mutable<T>) target;
	}

	@Override
	public String toString()
	{
		return targetClass.getSimpleName() + "." + getName();
	}

	/**
	 * The getter, setter and canSet method for the class of target, any of them null when missing.
	 */
	private Method[] accessors( final Object target )
	{
		return accessors.computeIfAbsent( target.getClass(), type -> {
			Method getter = find( type, "get" + suffix, 0 );
			if( getter == null )
				getter = find( type, "is" + suffix, 0 );
			return new Method[] { getter, find( type, "set" + suffix, 1 ), find( type, "canSet" + suffix, 0 ) };
		} );
	}

	private Method find( final Class<?> type, final String methodName, final int parameters )
	{
		Method method = findIn( targetClass.isAssignableFrom( type ) ? targetClass : type, methodName, parameters );
		if( method == null && type != targetClass )
			method = findIn( type, methodName, parameters );
		if( method != null && !Modifier.isPublic( method.getDeclaringClass().getModifiers() ) )
			method.trySetAccessible();
		return method;
	}

	private Method findIn( final Class<?> type, final String methodName, final int parameters )
	{
		Method found = null;
		for( final Method method : type.getMethods() )
		{
			if( method.getName().equals( methodName ) && method.getParameterCount() == parameters )
			{
				// Among overloaded setters, the one taking the value class wins.
				if( parameters == 0 || box( method.getParameterTypes()[0] ).isAssignableFrom( box( getValueClass() ) ) )
					return method;
				found = method;
			}
		}
		return found;
	}

	private Object invoke( final Method method, final Object target, final Object... arguments ) throws MultipleValueException
	{
		try
		{
			if( arguments.length == 1 )
				arguments[0] = convert( arguments[0], method.getParameterTypes()[0] );
			return method.invoke( target, arguments );
		}
		catch( final InvocationTargetException e )
		{
			final Throwable cause = e.getCause();
			if( cause instanceof MultipleValueException )
				throw (MultipleValueException) cause;
			if( cause instanceof RuntimeException )
				throw (RuntimeException) cause;
			if( cause instanceof Error )
				throw (Error) cause;
			throw new PropertyException( method.getName() + " failed", cause );
		}
		catch( final IllegalAccessException | IllegalArgumentException e )
		{
			throw new PropertyException( method.getName() + " failed", e );
		}
	}
}
