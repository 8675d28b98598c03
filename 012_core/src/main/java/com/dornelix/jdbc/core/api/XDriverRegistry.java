package com.dornelix.jdbc.core.api;

import com.dornelix.framework.Version;
import com.dornelix.general.core.api.plugin.ConfigurationScope;
import com.dornelix.jdbc.core.iapi.DriverRegistry;

import java.util.Collection;

/**
 * Registry providing access to all defined drivers.
 * 
 */
public interface XDriverRegistry {

	/**
	 * Shared registry, created on first access through DriverRegistry.instance(), which loads the
	 * built-in drivers and the stored driver list of every dynamic scope.
	 */
	public static final XDriverRegistry cInstance = DriverRegistry.instance();

	/** 
	 * Returns true, if driver info elements can be written to the given scope.
	 */
	boolean canWriteDriversInScope(ConfigurationScope scope);

	/**
	 * Returns all known JDBC Drivers.
	 */
	Collection<? extends XDriverInfo> getDrivers();

	/**
	 * The driver that should be used for this url.
	 */
	XDriverInfo getDriver(String url);

	/**
	 * The driver for the url, preferring one of the given version; any driver for the url when
	 * none has it or the version is null.
	 */
	XDriverInfo getDriver(String url, Version version);

	/**
	 * The driver with the given class
	 */
	XDriverInfo getDriverByName(String driver);

	/**
	 * Adds the driver to the list of known drivers.
	 * @param info
	 */
	void addDriver(XDriverInfo info, ConfigurationScope scope);

	/**
	 * Removes the driver from the list of known drivers.
	 * @param info
	 */
	void removeDriver(XDriverInfo info);

	/**
	 * Actually writes them
	 */
	void commit();

	/**
	 * Discards uncommitted changes by reloading the drivers.
	 */
	void rollback();

}
