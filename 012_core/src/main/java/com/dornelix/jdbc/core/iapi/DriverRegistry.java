/*
 * Keeps the single in-memory list of JDBC driver descriptors and persists it per configuration
 * scope. `initialize` rebuilds the list from built-in "drivers" extensions and from a
 * "jdbc_drivers.xml" file in each dynamic scope, tagging each read entry with its scope. Callers
 * edit the list with `addDriver`/`removeDriver`; nothing is stored until `commit`. `commit`
 * interns jars, rewrites each scope's XML and deletes the jars of removed entries, while
 * `rollback` discards changes by running `initialize` again. URL and name lookups walk the list
 * and force each driver to load.
 */
package com.dornelix.jdbc.core.iapi;

import com.dornelix.framework.Element;
import com.dornelix.framework.Extension;
import com.dornelix.framework.Version;
import com.dornelix.general.core.api.plugin.ConfigurationScope;
import com.dornelix.general.core.api.preferences.IConfiguration;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.SoftException;
import com.dornelix.general.core.iapi.logging.Level;
import com.dornelix.general.core.iapi.logging.Logger;
import com.dornelix.general.core.iapi.privilege.Priv;
import com.dornelix.general.core.iapi.xml.XMLFileReader;
import com.dornelix.general.core.iapi.xml.XMLFileWriter;
import com.dornelix.general.core.iapi.xml.XMLObjectArrayTag;
import com.dornelix.jdbc.core.api.XDriverInfo;
import com.dornelix.jdbc.core.api.XDriverRegistry;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.security.AccessController;
import java.sql.Driver;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Registry providing access to all defined drivers.
 * 
 */
public class DriverRegistry implements XDriverRegistry {

	private static final String sLoggerName = DriverRegistry.class.getName();

	/**
	 * Created on the first `instance()` call, which also loads every driver definition through the
	 * constructor.
	 */
	private static XDriverRegistry sInstance = null;

	protected static final String cDriverInfoFile = "jdbc_drivers.xml";

	protected static final String cDriverJarPrefix = "jdbc_drivers";

	/**
	 * 
	 * @return The registry singleton
	 */
	public static XDriverRegistry instance() {
		if (sInstance == null)
			sInstance = new DriverRegistry();
		return sInstance;
	}

	/**
	 * Creates the singleton
	 */
	private DriverRegistry() {
		initialize();
	}

	/**
	 * Live working list shared with callers through `getDrivers()`; uncommitted edits exist only
	 * here.
	 */
	protected ArrayList<DriverInfo> drivers = new ArrayList<DriverInfo>();

	/**
	 * Entries removed since the last commit or rollback whose stored jars still have to be deleted
	 * on commit.
	 */
	protected HashSet<DriverInfo> deletedDrivers = new HashSet<DriverInfo>();

	@SuppressWarnings("unchecked")
	XMLTag sDriverInfoListTag = XMLObjectArrayTag.createObjectArrayTag("drivers", DriverInfo.class, "driver", false);

	protected void initialize() {

		// Clearing first makes the method usable for `rollback` as well as first-time setup.
		drivers.clear();
		deletedDrivers.clear();

		// create all builtin drivers
		Extension[] extensions = Extension.getExtensions("com.dornelix.jdbc.core", "drivers");
		for (int i = 0; i < extensions.length; i++) {
			Element[] elements = extensions[i].getElements();
			for (int ct = 0; ct < elements.length; ct++) {
				Element el = elements[ct];
				if ("driver".equals(el.getName())) {
					try {
						String name = el.getAttribute("name");
						String description = el.getAttribute("description");
						// Built-in drivers are instantiated immediately; an extension that fails
						// is logged and skipped so the others still load.
						Driver driver = (Driver) AccessController.doPrivileged(Priv.createExecutableExtension(el, "class"));
						drivers.add(new DriverInfo(name, description, driver));
					} catch (Throwable t) {
						Logger.getLogger(sLoggerName).log(Level.cWarning, "Skipping JDBC Driver: " + elements[ct].getAttribute("class"), t);
					}
				}
			}
		}

		// now loop over scopes and get our list
		ConfigurationScope[] allDynamicScopes = ConfigurationScope.getAllDynamicScopes();
		for (int ct = 0; ct < allDynamicScopes.length; ct++) {
			ConfigurationScope scope = allDynamicScopes[ct];

			IConfiguration config = IConfiguration.cFactory.create();
			InputStream input;
			// User scope reads from the user configuration node, every other dynamic scope from
			// the system node; a null stream means that scope has no file yet.
			if (scope.equals(ConfigurationScope.UserScope)) {
				input = config.getUserConfigurationNode(Plugin.getDefault().getId(), cDriverInfoFile).getInputStream();
			} else {
				input = config.getSystemConfigurationNode(Plugin.getDefault().getId(), cDriverInfoFile).getInputStream();
			}

			if (input != null) {
				try {
				// get file
				@SuppressWarnings("unchecked")
				List<DriverInfo> list = (List<DriverInfo>) XMLFileReader.readFile(sDriverInfoListTag, new InputStreamReader(input));
				// set scope
				int end = list.size();
				for (int index = 0; index < end; index++) {
					DriverInfo info = list.get(index);
					drivers.add(info);
					// The XML does not carry a scope, so it is reassigned from the file the entry
					// came from.
					info.setScope(scope);
				}
				} finally {
					try {
						input.close();
					} catch (IOException e) {
						Logger.getLogger(sLoggerName).log(Level.cWarning, e.getMessage(), e);
					}
				}
			}
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dornelix.jdbc.core.api.XDriverRegistry#canWriteDriversInScope(com.dornelix.general.core.api.plugin.ConfigurationScope)
	 */
	public boolean canWriteDriversInScope(ConfigurationScope scope) {
		IConfiguration config = IConfiguration.cFactory.create();
		// Writing needs both the scope's XML node and the user configuration jar directory, since
		// `commit` writes to both.
		if (config.getConfigurationNode(scope, Plugin.getDefault().getId(), cDriverInfoFile).canWrite()
				&& config.canWriteToUserConfigurationPath(Plugin.getDefault().getId() + "/" + cDriverJarPrefix)) {
			return true;
		} else {
			return false;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dornelix.jdbc.core.api.XDriverRegistry#getDrivers()
	 */
	public Collection<DriverInfo> getDrivers() {
		// Returns the internal list itself, not a copy, so changes made through it affect the
		// registry directly.
		return drivers;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dornelix.jdbc.core.api.XDriverRegistry#getDriver(java.lang.String)
	 */
	public DriverInfo getDriver(String url) {
		Iterator<DriverInfo> iterator = getDrivers().iterator();
		DriverInfo res = null;
		while (iterator.hasNext()) {
			DriverInfo info = iterator.next();
			try {
				// Entries whose driver cannot load or rejects the URL are skipped. Among accepting
				// drivers, a candidate replaces the current pick only if the current pick's scope
				// compares greater, so the lowest-ordered scope wins and ties keep list order.
				if (info.getDriver().acceptsURL(url)) {
					if (res == null || (res.getScope().compareTo(info.getScope()) > 0))
						res = info;
				}
			} catch (Throwable t) {
				continue;
			}
		}
		return res;
	}

	public DriverInfo getDriver(String url, Version version) {
		// With a version, the first driver in list order that accepts the URL and reports an equal
		// `DriverVersion` wins; otherwise it falls back to the scope-based choice.
		if (version != null) {
			for (DriverInfo info : getDrivers()) {
				try {
					if (info.getDriver().acceptsURL(url) && version.equals(info.getDriverVersion()))
						return info;
				} catch (Throwable t) {
					continue;
				}
			}
		}
		return getDriver(url);
	}

	public DriverInfo getDriverByName(String driver) {
		Iterator<DriverInfo> iterator = getDrivers().iterator();
		while (iterator.hasNext()) {
			DriverInfo info = iterator.next();
			// Matches on the runtime class name of the loaded instance, so every driver checked
			// before the match is loaded; a load failure propagates here.
			if (info.getDriver().getClass().getName().equals(driver))
				return info;
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dornelix.jdbc.core.api.XDriverRegistry#addDriver(com.dornelix.jdbc.core.api.XDriverInfo, com.dornelix.general.core.api.plugin.ConfigurationScope)
	 */
	public void addDriver(XDriverInfo info, ConfigurationScope scope) {
		((DriverInfo) info).setScope(scope);
		// The scope is set on the caller's object and then a copy is stored, so later edits to the
		// caller's object do not reach the registry.
		drivers.add(new DriverInfo(info));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dornelix.jdbc.core.api.XDriverRegistry#removeDriver(com.dornelix.jdbc.core.api.XDriverInfo)
	 */
	public void removeDriver(XDriverInfo info) {
		// Removal uses the list's equality test, so the instance must be the one held by the
		// registry (for example from `getDrivers()`).
		drivers.remove(info);
		deletedDrivers.add((DriverInfo) info);
	}

	/**
	 * Return the drivers in the given scope
	 * @param scope
	 * @return the drivers in the given scope
	 */
	private Collection<? extends XDriverInfo> getDrivers(ConfigurationScope scope) {
		ArrayList<DriverInfo> set = new ArrayList<DriverInfo>();
		Iterator<DriverInfo> iterator = drivers.iterator();
		while (iterator.hasNext()) {
			DriverInfo driver = iterator.next();
			// Scopes are matched by identity.
			if (driver.getScope() == scope) {
				set.add(driver);
			}
		}
		return set;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dornelix.jdbc.core.api.XDriverRegistry#commit()
	 */
	public void commit() {
		// loop over the drivers
		for (Iterator<DriverInfo> iterator = drivers.iterator(); iterator.hasNext();) {
			// Interning comes first so that each entry has a `jarId` before the XML, which stores
			// that id, is written.
			iterator.next().intern();
		}

		// now write the driver list of each scope
		ConfigurationScope[] allDynamicScopes = ConfigurationScope.getAllDynamicScopes();
		for (int ct = 0; ct < allDynamicScopes.length; ct++) {
			ConfigurationScope scope = allDynamicScopes[ct];
			try {
				IConfiguration config = IConfiguration.cFactory.create();
				OutputStream output;
				if (scope.equals(ConfigurationScope.UserScope)) {
					// Mirrors the read path in `initialize`: user scope goes to the user node,
					// other dynamic scopes to the system node.
					output = config.getUserConfigurationNode(Plugin.getDefault().getId(), cDriverInfoFile).getOutputStream();
				} else {
					output = config.getSystemConfigurationNode(Plugin.getDefault().getId(), cDriverInfoFile).getOutputStream();
				}
				if (output != null) {
					OutputStreamWriter writer = new OutputStreamWriter(output);
					try {
						XMLFileWriter.writeFile(getDrivers(scope), writer, sDriverInfoListTag);
					} finally {
						writer.close();
					}
				}
			} catch (IOException e) {
				// A write failure for one scope is reported through `SoftException` instead of an
				// `IOException` leaving the method.
				SoftException.raise(sLoggerName, e.getMessage(), e);
			}
		}

		// loop over deleted drivers and delete
		// jars associated with them
		for (Iterator<DriverInfo> iterator = deletedDrivers.iterator(); iterator.hasNext();) {
			// Jars are deleted only after the lists are written, and the set is emptied so the
			// next commit does not delete them again.
			iterator.next().delete();
		}
		deletedDrivers.clear();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dornelix.jdbc.core.api.XDriverRegistry#rollback()
	 */
	public void rollback() {
		// Rereads built-ins and every scope's file, dropping uncommitted adds and removes.
		initialize();
	}

}
