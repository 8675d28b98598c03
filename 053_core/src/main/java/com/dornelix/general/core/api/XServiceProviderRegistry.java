package com.dornelix.general.core.api;

import com.dornelix.general.core.iapi.ServiceProviderRegistry;

/**
 * Finds the implementation of a service interface: one a plug-in names in the extension point
 * "com.dornelix.general.core.serviceProviders" (element "service", attributes "interface" and
 * "class"), else the registered default implementation.
 */
public interface XServiceProviderRegistry
{
	public static final XServiceProviderRegistry INSTANCE = ServiceProviderRegistry.INSTANCE;

	/**
	 * A new instance of the implementation (the shared one for a singleton default); null when
	 * there is none.
	 */
	public <T> T getService( Class<T> service );

	/**
	 * The one instance of the implementation that every caller shares; null when there is none.
	 */
	public <T> T getSingletonService( Class<T> service );

	/**
	 * The implementation to use when no plug-in names one; a singleton one is made only once.
	 */
	public <T> void registerDefaultImplementation( Class<T> service, Class<? extends T> implementation, boolean singleton );
}
