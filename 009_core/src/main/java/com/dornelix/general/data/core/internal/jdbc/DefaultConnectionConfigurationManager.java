package com.dornelix.general.data.core.internal.jdbc;

import com.dornelix.general.core.api.plugin.ConfigurationScope;
import com.dornelix.general.core.api.preferences.IConfiguration;
import com.dornelix.general.core.api.preferences.IConfigurationNode;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.api.xml.XMLTagFactory;
import com.dornelix.general.core.iapi.config.ConfigurationException;
import com.dornelix.general.core.iapi.logging.StaticLoggerFactory;
import com.dornelix.general.core.iapi.xml.XMLReader;
import com.dornelix.general.core.iapi.xml.XMLWriter;
import com.dornelix.general.data.core.api.jdbc.IConnectionConfigurationManager;
import com.dornelix.general.data.core.api.jdbc.NamedConnection;
import com.dornelix.jdbc.core.api.ConnectionInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;


/**
 * Keeps named JDBC connections in memory, sorted by name ignoring case, and rewrites the whole
 * list as XML in user scope after each change.
 */
public class DefaultConnectionConfigurationManager implements IConnectionConfigurationManager {
	static final Logger logger = StaticLoggerFactory.getLogger(DefaultConnectionConfigurationManager.class);
	/**
	 * The file which will be used to save configuration information into.
	 */
	private final String cConfigurationName = "dataSourceConfigurations.xml"; //$NON-NLS-1$
	/**
	 * The path under which the configuration information will be saved.
	 */
	private final String cConfigurationPath = "com.dornelix.jdbc.core"; //$NON-NLS-1$

	/**
	 * XML tag used to read and write a list of configurations.
	 */
	private final XMLTag cConfigurationsListTag =
			XMLTagFactory.createListTag("configurations", //$NON-NLS-1$
					XMLTagFactory.createObjectTag("configuration", NamedConnection.class, false), //$NON-NLS-1$
					ArrayList.class);

	List<NamedConnection> configurationList;

	public DefaultConnectionConfigurationManager() {
		// The file is read only here, so later changes to it are not picked up.
		configurationList = readConfigurations();
	}

	/**
	 * Updates the url of the configuration with the specified title.
	 */
	@Override
	public boolean updateConfiguration(String title, String url) {
		// If it's a preloaded configuration, we don't save.
		if (canSaveConfiguration(title)) {
			NamedConnection info = getConfiguration(title);
			if ((info == null)) {
				return false;
			}
			// The stored entry is changed in place. If persisting fails, the change stays in
			// memory and the method returns false.
			info.setURL(url);
			// And now we persist to storage all of our configuration information.
			try {
				persistConfigurations();
				return true;
			} catch (ConfigurationException ioe) {
				// This we can just ignore. There's not much we can do...
				logger.error("Exception persisting the Connection Information", ioe); //$NON-NLS-1$
			}
		}
		return false;
	}

	/**
	 * Replaces the current configuration for the specified title with the specified
	 * connection info. The name of this configuration remains the same.
	 *
	 * @param title
	 * The title of the configuration to be replaced.
	 * @param config
	 * The ConnectionInfo info to replace the old connection info.
	 * @return True if this configuration has been replaced. False otherwise.
	 */
	@Override
	public boolean updateConfiguration(String title, ConnectionInfo config) {
		if (canSaveConfiguration(title)) {
			NamedConnection info = getConfiguration(title);
			// Nothing to update if no configuration with the specified name exists.
			if ((info == null)) {
				return false;
			}
			info.setURL(config.getUrl());
			// Only the URL and driver version are taken from config; the name stays.
			info.setVersion(config.getDriverVersion());
			// And now we persist to storage all of our configuration information.
			try {
				persistConfigurations();
				return true;
			} catch (ConfigurationException ioe) {
				// This we can just ignore. There's not much we can do...
				logger.error("Exception persisting the Connection Information", ioe); //$NON-NLS-1$
			}
		}
		return false;
	}

	/**
	 * Adds a configuration with the specified title and url to the list and
	 * persists it if it can be saved.
	 *
	 * @param title
	 * String title of the configuration. If a configuration with this title
	 * already exists, an IllegalStateException is thrown.
	 * @param url
	 * The connection url of the JDBC datasource.
	 * @return NamedConnection The newly added configuration information.
	 *
	 */
	@Override
	public NamedConnection addConfiguration(String title, String url) {
		return addConfiguration(title, new ConnectionInfo(url));
	}

	/**
	 * @see #addConfiguration(String, String)
	 */
	@Override
	public NamedConnection addConfiguration(String title, ConnectionInfo connectionInfo) {
		NamedConnection newInfo;
		// Add the specified configuration.
		if (getConfiguration(title) != null) {
			throw new IllegalStateException("Configuration already present."); //$NON-NLS-1$
		}
		newInfo = NamedConnection.cFactory.create(title, connectionInfo);
		// The entry stays in memory even if persisting below fails.
		configurationList.add(newInfo);
		sortConfigurations(configurationList);

		// Try persisting the information to storage.
		if (canSaveConfiguration(title)) {
			try {
				persistConfigurations();
			} catch (ConfigurationException cse) {
				// This we can just ignore. There's not much that we can do...
				logger.error("Exception persisting the Connection Information", cse); //$NON-NLS-1$
			}
		}
		return newInfo;
	}

	/**
	 * Removes the specified configuration.
	 *
	 * @param title
	 * The title of the configuration to remove.
	 * @return True if an information in the connection information list with the
	 * specified name was removed.
	 */
	@Override
	public boolean removeConfiguration(String title) {
		if (!canRemoveConfiguration(title)) {
			return false; // no op
		}
		Iterator<NamedConnection> it = configurationList.iterator();
		boolean found = false;
		while (it.hasNext()) {
			// Removes every entry whose name matches ignoring case, not only the first.
			if (it.next().getName().equalsIgnoreCase(title)) {
				found = true;
				it.remove();
			}
		}

		// If we found the configuration, sort the list and save it
		if (found) {
			sortConfigurations(configurationList);
			try {
				persistConfigurations();
			} catch (ConfigurationException ioe) {
				logger.error("Exception persisting the Connection Information", ioe); //$NON-NLS-1$
				// Entries have already been removed from memory even though false is returned.
				return false;
			}
		}
		return found;
	}

	/**
	 * Returns the list of NamedConnections.
	 */
	@Override
	public List<NamedConnection> getConfigurations() {
		// Only the list is copied; the NamedConnection objects are the stored ones, so changing
		// them changes this manager's state.
		return new ArrayList<>(configurationList);
	}

	/**
	 * Reads the list of configurations from the defined configurations file and
	 * returns them sorted. If the file cannot be read, it is removed and the
	 * configurations read so far are returned.
	 *
	 */
	private List<NamedConnection> readConfigurations() {
		IConfiguration config = IConfiguration.create();

		IConfigurationNode node = config.
				getConfigurationNode(ConfigurationScope.UserScope, cConfigurationPath, cConfigurationName);

		// A null stream means nothing is saved yet, and an empty list is returned.
		InputStream iStream = node.getInputStream();
		List<NamedConnection> configList = new ArrayList<>();
		NamedConnection info;
		if (iStream != null) {
			// With no charset given, the reader uses the platform default, matching the writer in
			// persistConfigurations.
			try (Reader reader = new InputStreamReader(iStream)) {
				Object o = XMLReader.readInput(cConfigurationsListTag, reader);
				List<?> list = (List<?>) o;
				Iterator<?> lIt = list.iterator();
				while (lIt.hasNext()) {
					Object nextConfig = lIt.next();
					if (nextConfig instanceof NamedConnection) {
						info = (NamedConnection) nextConfig;
						// Ignore configurations without a name or URL
						if ((info.getName() != null) && (info.getURL() != null)) {
							configList.add(info);
						}
					}
				}
			} catch (Exception e) {
				logger.error(
						"Exception reading the Connection Information for {}.  The bad configuration file has been removed.", cConfigurationName, e); //$NON-NLS-1$
				config.deleteConfigurationNode(ConfigurationScope.UserScope, cConfigurationPath, cConfigurationName);
			}
			// Sort the configurations.
			sortConfigurations(configList);
		}
		return configList;
	}

	/**
	 * Persists the configuration list to the configurations file.
	 *
	 */
	private void persistConfigurations() throws ConfigurationException {
		IConfigurationNode config = IConfiguration
				.create()
				.getConfigurationNode(ConfigurationScope.UserScope, cConfigurationPath, cConfigurationName);

		try (OutputStream oStream = config.getOutputStream()) {
			// The stream is opened before canWrite is checked; the try block closes it on either
			// path.
			if ((oStream == null) || !config.canWrite()) {
				throw new ConfigurationException("Cannot write to configuration: " + config); //$NON-NLS-1$
			}
			try (Writer writer = new OutputStreamWriter(oStream)) {
				// Write the configurationList to the output stream.
				XMLWriter.writeOutput(configurationList, writer, cConfigurationsListTag);
			}
		} catch (IOException ioe) {
			throw new ConfigurationException(ioe);
		}
	}

	/**
	 * Returns the named configuration.
	 */
	@Override
	public NamedConnection getConfiguration(String title) {
		for (NamedConnection info : configurationList) {
			// Entries with a null name never match.
			if ((info.getName() != null) && info.getName().equalsIgnoreCase(title)) {
				return info;
			}
		}
		return null;
	}

	/**
	 * Sorts the information list by name, ignoring case.
	 *
	 */
	private void sortConfigurations(List<NamedConnection> list) {
		Collections.sort(list, new Comparator<NamedConnection>() {
			// By default this method sorts in ascending order.
			@Override
			public int compare(NamedConnection o1, NamedConnection o2) {
				// Names must be non-null. Loaded entries are filtered for this, but entries added
				// through addConfiguration are not.
				return o1.getName().compareToIgnoreCase(o2.getName());
			}
		});
	}

	@Override
	public boolean canSaveConfiguration(String name) {
		// Always true, so every update and add tries to persist.
		return true;
	}

	@Override
	public boolean canRemoveConfiguration(String name) {
		// A configuration can be removed exactly when one with that name, ignoring case, exists.
		return getConfiguration(name) != null;
	}

	@Override
	public boolean shouldFallBacktoLastURL() {
		return true;
	}
}
