package com.dornelix.jdbc.core.api;

import com.dornelix.general.core.api.factory.IFactory;
import com.dornelix.general.core.api.plugin.ConfigurationScope;
import com.dornelix.general.core.api.xml.IXMLable;
import com.dornelix.general.core.iapi.factory.GenericFactory;
import com.dornelix.jdbc.core.iapi.DriverInfo;

import java.io.File;
import java.sql.Driver;

/**
 * Driver Descriptor.
 * 
 */
public interface XDriverInfo extends IXMLable, Comparable<XDriverInfo> {

	/**
	 * Factory for DriverInfo.
	 */
	@SuppressWarnings("unchecked")
	public static final IFactory<XDriverInfo> cFactory = (IFactory<XDriverInfo>) new GenericFactory("com.dornelix.jdbc.core.DriverInfo", DriverInfo.class);

	/**
	 * Return the JDBC Driver.
	 */
	Driver getDriver();

	/**
	 * Returns a user-readable description.
	 */
	String getDriverDescription();

	/**
	 * Returns the name of the driver (for diagnostic purpose).
	 */
	String getDriverName();

	/**
	 * Return the class name for the JDBC Driver.
	 */
	String getDriverClass();

	/**
	 * Returns the jar file containing the JDBC Driver.
	 */
	File getJar();

	/**
	 * Returns the configuration scope this driver belongs to.
	 */
	ConfigurationScope getScope();

	/**
	 * Returns the id for this Jar file, should be handled to {@link IConfiguration#getUserConfigurationNode(String, String)}.
	 */
	String getJarId();

	/**
	 * Returns true, if this driver seems to be valid.
	 */
	boolean isValid();

	/**
	 * The version the driver reports, or null when it cannot be loaded.
	 */
	DriverVersion getDriverVersion();

}
