package com.dornelix.general.core.api.adaptable;

import com.dornelix.framework.Extension;
import com.dornelix.framework.Log;
import com.dornelix.general.core.api.property.MultipleValueException;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * Adapting objects to interfaces, and standing several objects in for one through a wrap: a proxy
 * that passes each call to all of them. A wrap's getter gives the value they share; when their
 * values differ it throws MultipleValueException where the method declares it, wraps the values
 * again where the method returns an interface, gives false for a boolean and the first value
 * otherwise. A wrap prints as the text its objects share, blank where they differ.
 */
public final class AdaptableUtilities
{
	/** The extension point adapters are registered under, as adapter elements with a class. */
	public static final String cAdapterExtensionPoint = "com.dornelix.general.core.adapters";

	private static final Log log = Log.of( AdaptableUtilities.class );
	private static volatile List<IAdapter> adapters;

	private AdaptableUtilities()
	{
	}

	private static List<IAdapter> getAdapters()
	{
		List<IAdapter> result = adapters;
		if( result == null )
		{
			try
			{
				result = Collections.unmodifiableList( Extension.<IAdapter>getExtensionInstances( IAdapter.class, cAdapterExtensionPoint, "adapter" ) );
			}
			catch( final RuntimeException e )
			{
				log.error( "Could not load adapters: {0}", e );
				result = Collections.emptyList();
			}
			adapters = result;
		}
		return result;
	}

	/**
	 * The object seen as type: an IAdaptable is asked, anything else goes to
	 * defaultGetInterface. Null for a null object.
	 */
	public static <T> T getInterface( final Object object, final Class<T> type )
	{
		if( object == null )
			return null;
		if( object instanceof IAdaptable )
			return ( (IAdaptable) object ).getInterface( type );
		return defaultGetInterface( object, type );
	}

	/**
	 * The object itself when it is a type, else what the first adapter that can adapt it gives,
	 * else null.
	 */
	public static <T> T defaultGetInterface( final Object object, final Class<T> type )
	{
		if( object == null )
			return null;
		if( type.isInstance( object ) )
			return type.cast( object );
		for( final IAdapter adapter : getAdapters() )
		{
			final T result = adapter.adapt( object, type );
			if( result != null )
				return result;
		}
		return null;
	}

	/** The interfaces the object offers, as a new set. */
	public static Set<Class<?>> getAllInterfaces( final Object object )
	{
		if( object == null )
			return new HashSet<Class<?>>();
		if( object instanceof IAdaptable )
			return new HashSet<Class<?>>( ( (IAdaptable) object ).getAllInterfaces() );
		return defaultGetAllInterfaces( object );
	}

	/**
	 * Every interface the object's class implements, directly or by inheritance, and those the
	 * adapters offer for it, as a new set.
	 */
	public static Set<Class<?>> defaultGetAllInterfaces( final Object object )
	{
		final Set<Class<?>> set = new HashSet<Class<?>>();
		if( object == null )
			return set;
		for( Class<?> c = object.getClass(); c != null; c = c.getSuperclass() )
			addInterfaces( c, set );
		for( final IAdapter adapter : getAdapters() )
			set.addAll( adapter.getAllInterfaces( object ) );
		return set;
	}

	private static void addInterfaces( final Class<?> c, final Set<Class<?>> set )
	{
		for( final Class<?> i : c.getInterfaces() )
			if( set.add( i ) )
				addInterfaces( i, set );
	}

	/**
	 * One adaptable made of several: getInterface answers with the first part that adapts,
	 * getAllInterfaces joins theirs.
	 */
	public static IAdaptable union( final IAdaptable[] parts )
	{
		return new IAdaptable()
		{
			@Override
			public <T> T getInterface( final Class<T> type )
			{
				for( final IAdaptable part : parts )
				{
					final T result = part == null ? null : part.getInterface( type );
					if( result != null )
						return result;
				}
				return null;
			}

			@Override
			public Set<Class<?>> getAllInterfaces()
			{
				final Set<Class<?>> set = new HashSet<Class<?>>();
				for( final IAdaptable part : parts )
					if( part != null )
						set.addAll( part.getAllInterfaces() );
				return set;
			}
		};
	}

	/**
	 * The objects that adapt to type, seen as type: null when none does, the adaptation itself for
	 * a single one, and a wrap of the adaptations for several (a selection's level, item and cell
	 * formats each answer their own interfaces).
	 */
	public static <T> T findOrWrap( final Collection<?> objects, final Class<T> type )
	{
		if( objects == null || objects.isEmpty() )
			return null;
		final List<T> found = new ArrayList<T>( objects.size() );
		for( final Object object : objects )
		{
			final T adapted = getInterface( object, type );
			if( adapted != null )
				found.add( adapted );
		}
		return wrap( found, type );
	}

	/**
	 * The interfaces a wrap of the objects could offer: those every object offers.
	 */
	public static Set<Class<?>> getAllWrapInterfaces( final Collection<?> objects )
	{
		Set<Class<?>> common = null;
		if( objects != null )
			for( final Object object : objects )
			{
				final Set<Class<?>> set = getAllInterfaces( object );
				if( common == null )
					common = set;
				else
					common.retainAll( set );
			}
		return common == null ? new HashSet<Class<?>>() : common;
	}

	/**
	 * The objects as one type: null for none, the object itself for one (or for several that are
	 * all the same object), else a proxy implementing type, when it is an interface, and every
	 * interface all the objects implement but those that redeclare a getter of another without
	 * its MultipleValueException.
	 */
	public static <T> T wrap( final Collection<? extends T> objects, final Class<T> type )
	{
		final List<Object> targets = new ArrayList<Object>();
		for( final T object : objects )
			if( object != null && !targets.contains( object ) )
				targets.add( object );
		if( targets.isEmpty() )
			return null;
		if( targets.size() == 1 )
			return type.cast( targets.get( 0 ) );
		final Set<Class<?>> interfaces = new LinkedHashSet<Class<?>>();
		if( type.isInterface() )
			interfaces.add( type );
		interfaces.addAll( commonInterfaces( targets ) );
		// An interface whose getter gives one value (IHasName.Single beside IHasName) would turn that
		// getter's MultipleValueException into an UndeclaredThrowableException: the wrap leaves it out.
		final Set<String> multiple = new HashSet<String>();
		for( final Class<?> i : interfaces )
			for( final Method method : i.getMethods() )
				if( throwsMultiple( method ) )
					multiple.add( method.getName() + Arrays.toString( method.getParameterTypes() ) );
		interfaces.removeIf( i -> i != type && Arrays.stream( i.getMethods() ).anyMatch( m -> !throwsMultiple( m ) && multiple.contains( m.getName() + Arrays.toString( m.getParameterTypes() ) ) ) );
		if( interfaces.isEmpty() || ( !type.isInterface() && type != Object.class ) )
			return null;
		final ClassLoader loader = classLoaderFor( type, targets.get( 0 ) );
		try
		{
			return type.cast( Proxy.newProxyInstance( loader, interfaces.toArray( new Class<?>[0] ), new WrapHandler( targets ) ) );
		}
		catch( final IllegalArgumentException e )
		{
			// Some common interface is not visible from the loader: offer the asked type alone.
			if( !type.isInterface() )
				return null;
			return type.cast( Proxy.newProxyInstance( type.getClassLoader(), new Class<?>[] { type }, new WrapHandler( targets ) ) );
		}
	}

	/**
	 * The objects a wrap stands for that are instances of type, or the object itself for anything
	 * that is not a wrap; empty for null.
	 */
	public static <T> List<T> unwrap( final Object object, final Class<T> type )
	{
		final List<T> list = new ArrayList<T>();
		if( object == null )
			return list;
		final List<?> targets = isMultiple( object ) ? ( (WrapHandler) Proxy.getInvocationHandler( object ) ).targets : Collections.singletonList( object );
		for( final Object target : targets )
			if( type.isInstance( target ) )
				list.add( type.cast( target ) );
		return list;
	}

	/** True for a wrap standing for several objects. */
	public static boolean isMultiple( final Object object )
	{
		return object != null && Proxy.isProxyClass( object.getClass() ) && Proxy.getInvocationHandler( object ) instanceof WrapHandler;
	}

	private static boolean throwsMultiple( final Method method )
	{
		for( final Class<?> thrown : method.getExceptionTypes() )
			if( thrown.isAssignableFrom( MultipleValueException.class ) )
				return true;
		return false;
	}

	private static Set<Class<?>> commonInterfaces( final List<Object> targets )
	{
		Set<Class<?>> common = null;
		for( final Object target : targets )
		{
			final Set<Class<?>> set = new LinkedHashSet<Class<?>>();
			for( Class<?> c = target.getClass(); c != null; c = c.getSuperclass() )
				addInterfaces( c, set );
			if( common == null )
				common = set;
			else
				common.retainAll( set );
		}
		common.removeIf( i -> !java.lang.reflect.Modifier.isPublic( i.getModifiers() ) );
		return common;
	}

	private static ClassLoader classLoaderFor( final Class<?> type, final Object target )
	{
		final ClassLoader loader = target.getClass().getClassLoader();
		return loader != null ? loader : type.getClassLoader() != null ? type.getClassLoader() : AdaptableUtilities.class.getClassLoader();
	}

	private static final class WrapHandler implements InvocationHandler
	{
		final List<Object> targets;

		WrapHandler( final List<Object> targets )
		{
			this.targets = targets;
		}

		@Override
		@SuppressWarnings( "unchecked" )
		public Object invoke( final Object proxy, final Method method, final Object[] args ) throws Throwable
		{
			if( method.getDeclaringClass() == Object.class )
			{
				switch( method.getName() )
				{
					case "equals":
						return Boolean.valueOf( proxy == args[0] );
					case "hashCode":
						return Integer.valueOf( System.identityHashCode( proxy ) );
					default:
						// A wrap prints as what its objects all print (copies of one shape type), else
						// as nothing, as a value that differs shows
						final Set<String> texts = new HashSet<String>();
						for( final Object target : targets )
							texts.add( String.valueOf( target ) );
						return texts.size() == 1 ? texts.iterator().next() : "";
				}
			}
			final List<Object> results = new ArrayList<Object>( targets.size() );
			for( final Object target : targets )
			{
				try
				{
					results.add( method.invoke( target, args ) );
				}
				catch( final InvocationTargetException e )
				{
					throw e.getCause();
				}
			}
			final Class<?> returnType = method.getReturnType();
			if( returnType == void.class )
				return null;
			final Object first = results.get( 0 );
			boolean same = true;
			for( final Object result : results )
				same &= Objects.equals( first, result );
			if( same )
				return first;
			if( throwsMultiple( method ) )
				throw new MultipleValueException( first );
			if( returnType.isInterface() )
				return wrap( results, (Class<Object>) returnType );
			if( returnType == boolean.class || returnType == Boolean.class )
				return Boolean.FALSE;
			return first;
		}
	}
}
