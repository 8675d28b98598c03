/*
 * Hands out service implementations by interface: an implementation contributed through the
 * service-provider extension point wins, else a default registered in code. getService asks the
 * extension point again on each call and makes a new default unless that default was registered as
 * a singleton; getSingletonService keeps the first instance it makes for each service. The public
 * methods synchronize on the shared instance, so the three maps never change concurrently.
 * Failures to create are logged and give null.
 */
package com.dornelix.general.core.iapi;

import com.dornelix.framework.Element;
import com.dornelix.framework.Extension;
import com.dornelix.general.core.api.XServiceProviderRegistry;

import java.util.HashMap;
import java.util.Map;

public final class ServiceProviderRegistry implements XServiceProviderRegistry
{
	public static final ServiceProviderRegistry INSTANCE = new ServiceProviderRegistry();

	private static final String sExtensionPoint = "com.dornelix.general.core.serviceProviders";

	private final Map<Class<?>,Class<?>> defaults = new HashMap<Class<?>,Class<?>>();
	private final Map<Class<?>,Boolean> singletonDefaults = new HashMap<Class<?>,Boolean>();
	private final Map<Class<?>,Object> singletons = new HashMap<Class<?>,Object>();

	private ServiceProviderRegistry()
	{
	}

	public synchronized <T> void registerDefaultImplementation( final Class<T> service, final Class<? extends T> implementation, final boolean singleton )
	{
		defaults.put( service, implementation );
		singletonDefaults.put( service, Boolean.valueOf( singleton ) );
		// Drops a cached instance, so the next singleton lookup builds one from the new
		// registration.
		singletons.remove( service );
	}

	public synchronized <T> T getService( final Class<T> service )
	{
		final T contributed = createContributed( service );
		if( contributed != null )
			return contributed;
		// A service with no registration counts as not singleton.
		if( Boolean.TRUE.equals( singletonDefaults.get( service ) ) )
			return getSingletonService( service );
		return createDefault( service );
	}

	public synchronized <T> T getSingletonService( final Class<T> service )
	{
		Object instance = singletons.get( service );
		if( instance == null )
		{
			instance = createContributed( service );
			if( instance == null )
				instance = createDefault( service );
			// A null result is not cached, so a service that cannot be created is tried again on
			// each call.
			if( instance != null )
				singletons.put( service, instance );
		}
		return service.cast( instance );
	}

	private <T> T createContributed( final Class<T> service )
	{
		// Finds the service element whose interface attribute names this service.
		final Element element = Extension.getExtensionElement( sExtensionPoint, "service", "interface", service.getName() );
		if( element == null )
			return null;
		try
		{
			return service.cast( element.createExecutableExtension( "class" ) );
		}
		catch( final ReflectiveOperationException | ClassCastException e )
		{
			// A contribution that fails or does not implement the service gives null, so
			// getService falls back to the default.
			SoftException.raise( ServiceProviderRegistry.class, "Cannot create the {0} service {1}: {2}", service.getName(), element.getAttribute( "class" ), e );
			return null;
		}
	}

	private <T> T createDefault( final Class<T> service )
	{
		final Class<?> implementation = defaults.get( service );
		if( implementation == null )
			return null;
		try
		{
			// The implementation needs a no-argument constructor callable from here; otherwise the
			// failure is logged.
			return service.cast( implementation.getDeclaredConstructor().newInstance() );
		}
		catch( final ReflectiveOperationException e )
		{
			SoftException.raise( ServiceProviderRegistry.class, "Cannot create the {0} service {1}: {2}", service.getName(), implementation.getName(), e );
			return null;
		}
	}
}
